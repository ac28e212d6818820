/*
 * Builds the home screen from three sources: a recycler of eight fixed tool entries, a row of
 * image buttons, and a tab strip over a pager of sort categories. onViewCreated observes the sort
 * data of TemplateActivityVM and then calls loadSort; each result goes to onSortResult, which puts
 * an "all" entry first and hands the list to initPager. initPager creates one TemplateWebFragment
 * per category and links tab taps and page swipes in both directions. tab() is a second route to
 * initPager: it posts a form request with OkHttp and hands the body to TabResponseTask on the UI
 * thread. Several buttons write an int under "SELECT_TYPE" in the default preferences just before
 * they start the album launcher that MainActivity owns.
 */
package com.valvalin.kapic.home

import com.dalrivio.common.ServerConfig
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valvalin.kapic.AppImpl
import com.valvalin.kapic.MainActivity
import com.valvalin.kapic.R
import com.valvalin.kapic.adapter.VideoBianjiAdapter
import com.valvalin.kapic.editimg.IdentificationPhotoActivity
import com.valvalin.kapic.face.KaTongActivity
import com.valvalin.kapic.face.RepairPictureActivity
import com.valvalin.kapic.login.WXLoginActivity
import com.valvalin.kapic.tool.AEMakeActivity
import com.valvalin.kapic.vip.VipActivity
import com.valvalin.kapic.wantu.ChangeFaceNewActivity
import com.lannovo.bean.SortBean
import com.lannovo.uisdk.adapter.SortAdapter
import com.lannovo.uisdk.data.vm.template.TemplateActivityVM
import com.lannovo.uisdk.ui.template.fragment.TemplateWebFragment
import com.lannovo.uisdk.widget.ExtViewPager
import com.dalrivio.camera.entry.CameraConfig
import com.dalrivio.common.event.ChangeEvent
import com.zenrolin.mycommon.UserManager
import com.zenrolin.mycommon.model.ItemViewModel
import com.zenrolin.mycommon.prefrences.PreferencesRepository
import com.zenrolin.mycommon.widget.tab.TabLayout
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import java.io.IOException

class HomeFragment_new:
Fragment() {
    /**
     * onViewCreated sets these three from the activity's whole view tree, not from this fragment's
     * view. They are null until then, and initIconView and initPager skip work on them through
     * safe calls while they are null.
     */
    var homeRy:RecyclerView?=null
    var viewPager:ViewPager?=null
    var tabLayout:TabLayout?=null
    /**
     * onViewCreated creates this through ViewModelProvider(this, ...), so the ViewModel is scoped
     * to this fragment.
     */
    private var model: TemplateActivityVM? = null
    private var mCurFragmentItem = 0
    private var mSortAdapter: SortAdapter? = null
    private var mViewPager: ExtViewPager? = null
    private var mMyPagerAdapter: TemplatePageAdapter? = null
    private var mRvSort: androidx.recyclerview.widget.RecyclerView? = null
    /**
     * onSortResult rebuilds this list for each result and passes the same instance to initPager.
     * The pager adapter reads it on every call and never copies it.
     */
    private val mISortList: MutableList<SortBean> = java.util.ArrayList()
    /**
     * onSortResult reports a failed or empty sort load through this view. The call does nothing
     * while the field is null.
     */
    private var mLoadingView: com.lannovo.widget.loading.CustomLoadingView? = null
    /**
     * onViewCreated sets this by casting the host activity. Any host other than MainActivity makes
     * that cast throw ClassCastException.
     */
    private var mActivity:MainActivity?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    /**
     * Sends the form asynchronously with enqueue, so both callbacks run on an OkHttp worker thread
     * and must post their work to the UI thread. If the fragment is detached by then, activity is
     * null and the result is dropped.
     */
    private fun tab() {
        val client = OkHttpClient()
        val build = FormBody.Builder()
        //构造参数
        build.add("typeId","cdc86bb7c7194f54811a86cec05e4850")
        val requestBody:RequestBody = build.build()

        //构造request对象
        val request = Request.Builder()
            .url(ServerConfig.URL + "/appsystem/app/piccat/u/typeList")
            .post(requestBody)
            .build()
        //发送Post请求
        client.newCall(request).enqueue(object:Callback{
            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread(TabFailureTask(e))
            }
            override fun onResponse(call: Call, response: Response) {
                // body() can be null. In that case res is null and the !! throws on the worker
                // thread, before anything is posted.
                val body:ResponseBody?= response.body()
                // string() reads the whole body into memory and consumes it, so this call can
                // happen once per response.
                val res = body?.string()
                activity?.runOnUiThread(TabResponseTask(this@HomeFragment_new,res!!))
            }
        })
    }

    /**
     * Nothing is copied from list. The adapter reads it, and its !! checks, only when the pager
     * asks for a count, a page or a title. A null list therefore fails at that point, not at this
     * call.
     */
    fun initPager(list:List<SortBean>?){
        // Sets the tab indicator to 40dp, converted to pixels for the current screen.
        tabLayout?.setIndicatorWidth(com.zenrolin.mycommon.util.ScreenUtils.dp2px(40F))
        viewPager?.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The true argument makes the pager scroll smoothly to the tapped tab's page.
                viewPager?.setCurrentItem(tab.position, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        // A FragmentStatePagerAdapter destroys pages that scroll far enough away and saves their
        // state. getItem is then called again to rebuild them, so the list must keep the same
        // entries at the same positions while this adapter is set.
        viewPager?.setAdapter(object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return TemplateWebFragment.newInstance(list!!.get(position))
            }

            override fun getCount(): Int {
                return list!!.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return list!!.get(position).getName()
            }
        })
        // This builds the tabs from getPageTitle, so each tab's label is the name of the SortBean
        // at the same index.
        tabLayout?.setupWithViewPager(viewPager)
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These ids are looked up through requireActivity(), so they resolve to whichever view
        // with that id the activity's tree holds.
        homeRy=requireActivity().findViewById(R.id.homeRy)
        viewPager=requireActivity().findViewById(R.id.homeViewPager)
        tabLayout=requireActivity().findViewById(R.id.homeTabLayout)
        mActivity =requireActivity() as MainActivity
        // AndroidViewModelFactory is given the application instance from AppImpl rather than the
        // host activity.
        model = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(AppImpl.getInstance())
        ).get(TemplateActivityVM::class.java)
        // The observer is tied to viewLifecycleOwner, so it is removed when this view is
        // destroyed and cannot call onSortResult after the view is gone.
        model?.getSortData()?.observe(viewLifecycleOwner,{
            this.onSortResult(it)
        })
        // The observer is registered above, before this call, so the result of this load reaches
        // onSortResult.
        model?.loadSort()
        initIconView()
        view.findViewById<ImageView>(R.id.ivKouTu).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Stores 2 under "SELECT_TYPE", then starts the album launcher with no input.
                // ivEdit below does the same with -1.
                PreferencesRepository.getDefaultInstance().setInt("SELECT_TYPE", 2)
                mActivity?.mAlbumActivityResultForEdit?.launch(null)
            }
        })
        view.findViewById<ImageView>(R.id.ivEdit).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                PreferencesRepository.getDefaultInstance().setInt("SELECT_TYPE", -1)
                mActivity?.mAlbumActivityResultForEdit?.launch(null)
            }
        })

        view.findViewById<ImageView>(R.id.ivChange).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(requireActivity(),ChangeFaceNewActivity::class.java))
            }
        })

        // The VIP button is hidden, but its click listener is still set below.
        view.findViewById<ImageView>(R.id.ivVip).visibility = View.GONE
        view.findViewById<ImageView>(R.id.ivVip).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                toLogin()
            }
        })

        view.findViewById<ImageView>(R.id.ivUser).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                toLogin()
            }
        })

        view.findViewById<ImageView>(R.id.xiangji).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // If mActivity or its mConfiguration is null, config is null and the !! two lines
                // down throws NullPointerException.
                val config: CameraConfig? = mActivity?.mConfiguration?.initCameraConfig()
                config?.cameraSupport = 1
                config?.isHideMusic = true
                    com.dalrivio.camera.entry.CameraSdkInit.setCameraConfig(config!!)
                    mActivity?.mCameraContracts?.launch(null)
            }
        })

        view.findViewById<TextView>(R.id.tvMore).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
               // Posts a ChangeEvent on the default EventBus. Whatever subscribes to it decides
               // what happens next.
               EventBus.getDefault().post(ChangeEvent())
            }
        })

    }



    /**
     * Opens the WeChat-named login screen when no user is logged in, and the VIP screen otherwise.
     */
    fun toLogin(){
        var manager = UserManager.getInstance()
        if (!manager.isLogin) {
            WXLoginActivity.startActiviy(getActivity())
        }else{
            VipActivity.startActiviy(getActivity())
        }
    }

    /**
     * 排序处理
     *
     * @param data
     */
    private fun onSortResult(data: List<SortBean?>?) {
        // The list is cleared first. A null or empty result therefore leaves it empty, shows the
        // load error and does not rebuild the pager.
        mISortList.clear()
        if (null == data || data.isEmpty()) {
            mLoadingView?.loadError(getString(R.string.common_pe_loading_error))
            return
        }
        // The "all" entry goes in first. For example, three categories from the ViewModel give
        // four tabs, and tab 0 is "all".
        mISortList.add(SortBean("", getString(R.string.lannovo_template_select_media_title_all)))
        // This cast is unchecked. addAll then copies the ViewModel's entries after the "all" entry
        // in their original order.
        mISortList.addAll(data as MutableCollection<SortBean>)
 initPager(mISortList)
    }
    /**
     * The click handler below chooses its action by position. Adding, removing or reordering
     * entries here changes which action each icon runs, unless the branches of the when block are
     * changed to match.
     */
    private fun initIconView(){
        var mlist = mutableListOf<ItemViewModel>()
        mlist.add(ItemViewModel("消除笔",R.mipmap.home_ic_xiaochu))
        mlist.add(ItemViewModel("流动图片", R.mipmap.hme_ic_liudongtu))
        mlist.add(ItemViewModel("证件照", R.mipmap.home_ic_zhengajian))
        mlist.add(ItemViewModel("魔法换天", R.mipmap.home_ic_mofa))
        mlist.add(ItemViewModel("老照片修复", R.mipmap.home_ic_old_img))
        mlist.add(ItemViewModel("卡通头像", R.mipmap.home_ic_katong))
        mlist.add(ItemViewModel("精美滤镜", R.mipmap.home_ic_lvjing))
        mlist.add(ItemViewModel("祝福语", R.mipmap.home_ic_zhufu))

        var adapter = VideoBianjiAdapter(mlist)
        homeRy?.adapter = adapter
        adapter?.setListener(object : com.valvalin.kapic.adapter.VideoBianjiAdapter.ItemClickListener {
            override fun onClick(pos: Int) {
                // Positions 0, 3 and 6 store 0, 1 and 3 under "SELECT_TYPE" and start the album
                // launcher. Positions 2, 4 and 5 open activities directly.
                when(pos){
                    0 -> {
                        PreferencesRepository.getDefaultInstance().setInt("SELECT_TYPE", 0)
                        mActivity?.mAlbumActivityResultForEdit?.launch(null)
                    }
                    1 -> {
                        // Sets a global flow configuration before the flow launcher starts. The !!
                        // throws if mActivity or the configuration it builds is null.
                        com.dalrivio.veflow.entry.FlowSdkInit.flowConfig = mActivity?.mConfiguration?.initFlowConfig()!!
                        mActivity?.mFlowContracts?.launch(null)
                    }
                    2 -> startActivity(Intent(requireContext(), IdentificationPhotoActivity::class.java))

                    3 -> {
                        PreferencesRepository.getDefaultInstance().setInt("SELECT_TYPE", 1)
                        mActivity?.mAlbumActivityResultForEdit?.launch(null)
                    }
                    4 -> startActivity(Intent(requireActivity(), RepairPictureActivity::class.java))
                    5 -> startActivity(Intent(requireActivity(), KaTongActivity::class.java))
                    6 -> {
                        PreferencesRepository.getDefaultInstance().setInt("SELECT_TYPE", 3)
                        mActivity?.mAlbumActivityResultForEdit?.launch(null)
                    }
                    // Passes a fixed id string to AEMakeActivity.start together with the host
                    // activity.
                    7-> AEMakeActivity.start(requireActivity(),"6b243cb9e844401c95086f19b872988c")
                }
            }
        })
    }
    fun getLayoutId(): Int {
        return R.layout.fragment_home_new
    }

/**
 * newInstance takes no arguments and creates the fragment with its default constructor.
 * CODE_DETAIL is the constant 200.
 */
public companion object {
    fun newInstance(): HomeFragment_new {
        return HomeFragment_new()
    }
    const val CODE_DETAIL = 200
}


    /**
     * Pages come straight from mFragmentList by index. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets
     * only the page in front reach RESUMED. The fm!! throws if no manager is given.
     */
    inner class TemplatePageAdapter(fm: androidx.fragment.app.FragmentManager?) :
        androidx.fragment.app.FragmentPagerAdapter(
            fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
        private val mFragmentList = java.util.ArrayList<androidx.fragment.app.Fragment>()
        private var mLoadNum = 0

        public override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return mFragmentList[position]
        }
        override fun getCount(): Int {
            return mFragmentList.size
        }

        /**
         * Both indices must lie in 0 until the list size, or nothing happens. With three
         * fragments, setChecked(0, 2) calls onPause on page 0 and onResume on page 2. With two
         * fragments, the same call returns at once.
         */
        fun setChecked(lastId: Int, newId: Int) {
            if (lastId < 0 || lastId >= mFragmentList.size) {
                return
            }
            if (newId < 0 || newId >= mFragmentList.size) {
                return
            }
            mFragmentList[lastId].onPause()
            mFragmentList[newId].onResume()
        }

        fun onBackPressed(index: Int): Int {
            if (index < 0 || index >= mFragmentList.size) {
                return -1
            }
            return -1
        }

    }
}
