/*
 * Builds a table of three features, each row showing whether an ordinary user and a VIP have it,
 * by inflating one text row per model into the llPrivilege container. The pay button shows the
 * result of BillingService.pay as a short toast; back closes the screen.
 */
package com.valvalin.kapic.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalin.kapic.BaseActivity;
import com.valvalin.kapic.R;
import com.zenrolin.mycommon.model.VIPPrivilegeModel;

import java.util.Arrays;
import java.util.List;

/**
 * VIP screen: what a VIP gets beside an ordinary user, and the purchase over the billing stand-in.
 */
public class VipActivity extends BaseActivity {

    public static void startActiviy(Activity activity) {
        activity.startActivity(new Intent(activity, VipActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
        List<VIPPrivilegeModel> rows = Arrays.asList(
                new VIPPrivilegeModel("无水印导出", false, true),
                new VIPPrivilegeModel("高清导出", false, true),
                new VIPPrivilegeModel("AI 工具", true, true));
        ViewGroup table = findViewById(R.id.llPrivilege);
        for (VIPPrivilegeModel row : rows) {
            // Inflated with the table as parent but not attached, so the row gets the table's
            // layout params; addView attaches it.
            TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.item_host_text, table, false);
            // The row reads the label, then the ordinary-user mark, then the VIP mark, separated
            // by four spaces; a feature both have reads label, 普通用户 ✓, VIP ✓.
            item.setText(row.getProductFunction() + "    普通用户 " + (row.isAverageUser() ? "✓" : "✗") + "    VIP " + (row.isVIPUser() ? "✓" : "✗"));
            table.addView(item);
        }
        findViewById(R.id.tvPay).setOnClickListener(v ->
                Toast.makeText(this, BillingService.pay(this), Toast.LENGTH_SHORT).show());
    }
}
