/*
 * Wraps an export for a host activity: the constructor gets an activity-scoped ExportVM and
 * observes its result, export() shows a blocking progress dialog and starts the save, and
 * handleResult closes the dialog and either hands the output path back to the caller or shows a
 * save-error toast. The constructor needs a created activity, because the observer is tied to that
 * activity's lifecycle.
 */
package com.lannovo.uisdk.ui.card.export;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.ui.card.listener.ExportCallback;
import com.lannovo.uisdk.ui.card.vm.ExportVM;

/**
 * 导出辅助类
 *
 */
public class ExportHandler {
    private Activity mActivity;
    private ExportVM mExportVM;
    private ProgressDialog dialog;

    public ExportHandler(FragmentActivity context) {
        this.mActivity = context;
        // With the activity as owner, every request made within this activity returns the same
        // ExportVM instance.
        mExportVM = new ViewModelProvider(context, new ViewModelProvider.AndroidViewModelFactory(context.getApplication())).get(ExportVM.class);
        mExportVM.getLiveData().observe(context, this::handleResult);
    }

    /**
     * A null result means the save failed; a non-null one is the output path. The dialog is only
     * set in export(), so a result arriving before that call has no dialog to dismiss.
     */
    private void handleResult(String result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (result != null) {
            onSuccess(result);
        } else {
            Toast.makeText(mActivity, R.string.lannovo_save_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void export(ExportCallback callback, Rect mRect) {
        dialog = getLoadingDialog(mActivity, getMsg());
        // Overrides the cancelable default set in getLoadingDialog, so the user cannot dismiss the
        // dialog while the save runs.
        dialog.setCancelable(false);
        dialog.show();

        mExportVM.export(callback, mRect);
    }

    private String getMsg() {
        return mActivity.getString(R.string.lannovo_saving_image);
    }

    private ProgressDialog getLoadingDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(true);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * 返回导出结果并关闭页面
     */
    private void onSuccess(String outPath) {
        Intent intent = new Intent();
        // The caller reads the output path back from the "edit_result" extra.
        intent.putExtra("edit_result", outPath);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }
}
