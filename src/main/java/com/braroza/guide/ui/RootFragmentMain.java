/*
 * Shows a root-access guide screen that starts on a request view and, when the user taps the fetch
 * button, checks in the background whether the device has su and whether this app was granted
 * access. It then swaps the single child of one white LinearLayout container for a matching view.
 * On MIUI the check lists the su binary through a shell command on a raw thread and posts the
 * result through a Handler. On other systems an AsyncTask asks RootTools. Both paths end in
 * updateSwitchView. The buttons on every swapped-in view share one click listener, which opens the
 * help page, the manual chooser, or RootActivity with a pc or mobile target.
 */
package com.braroza.guide.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.braroza.GlobalData;
import com.braroza.guide.Logic;
import com.braroza.guide.R;
import com.braroza.guide.utils.BbsHelper;
import com.braroza.guide.utils.ShellCommand;
import com.braroza.openapi.BraroZaApi;
import com.stericson.RootTools.RootTools;

import java.util.concurrent.atomic.AtomicBoolean;

public class RootFragmentMain extends Fragment {
  private static final String TAG=RootFragmentMain.class.getSimpleName();
  private static final int ROOT_CHECK_MSG_ID = 0;
  private BbsHelper mBbsHelper;
  
  private View mMobileTextBtn;
  private View mPcTextBtn;
  private View mManualBtn;
  private View mFetchRootBtn;
  private View mPcBtn;
  private View mMobileBtn;
  private View mHelp;
  
  private LinearLayout mRootView;
  private View mRequestView;
  
  private GotoClickListener mGotoWhere=new GotoClickListener();
  
  /**
   * Written by both root checks from worker threads. Because it is static, the last result
   * outlives this fragment instance.
   */
  public static boolean isAccessGiven = false;
  
  /**
   * Set before a check starts and cleared only in updateSwitchView, so taps on the fetch button
   * during a running check are ignored.
   */
  private AtomicBoolean requestingRoot=new AtomicBoolean(false);
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Needs the host activity. Only the help click in GotoClickListener uses it.
    mBbsHelper =new BbsHelper(getActivity());
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The container is built in code so that later checks can replace its single child. It starts
    // out holding the request view.
    mRootView=new LinearLayout(getActivity());
    mRootView.setBackgroundColor(Color.WHITE);
    LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    mRootView.setLayoutParams(lp);
    mRootView.setGravity(Gravity.CENTER);
    
    // Kept in a field because getContentView reuses this same view when the device has root but
    // the app lacks access.
    mRequestView=inflater.inflate(R.layout.braroza_woda_root_guide_fragment_request_root, null);
    initRootWidgets(mRequestView);
    
    LayoutParams requestLayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    mRequestView.setLayoutParams(requestLayoutParams);
    
    
    mRootView.addView(mRequestView);
    
    return mRootView;
  }
  
  /**
   * Runs each time the unrooted layout is inflated, so the fields always point at the newest copy.
   * GotoClickListener compares clicked views against these fields by identity.
   */
  private void initUnrootWidgets(View root){
    mPcBtn = root.findViewById(R.id.braroza_woda_root_guide_pc_btn);
    mMobileBtn = root.findViewById(R.id.braroza_woda_root_guide_mobile_btn);
    mHelp = root.findViewById(R.id.braroza_woda_root_guide_main_help_view);
    mPcBtn.setOnClickListener(mGotoWhere);
    mMobileBtn.setOnClickListener(mGotoWhere);
    mHelp.setOnClickListener(mGotoWhere);
  }
  
  /**
   * The three text buttons go to the shared listener, while the fetch button starts a root check.
   */
  private void initRootWidgets(View root){
    mFetchRootBtn = root.findViewById(R.id.woda_root_fetch_root);
    mManualBtn=root.findViewById(R.id.woda_root_manual_root);
    mPcTextBtn = root.findViewById(R.id.woda_root_pc_root);
    mMobileTextBtn = root.findViewById(R.id.woda_root_mobile_root);
    mManualBtn.setOnClickListener(mGotoWhere);
    mPcTextBtn.setOnClickListener(mGotoWhere);
    mMobileTextBtn.setOnClickListener(mGotoWhere);
    mFetchRootBtn.setOnClickListener(new OnClickListener(){
      @Override
      public void onClick(View v) {
        if(!requestingRoot.get()){
          requestingRoot.set(true);
          // MIUI takes the shell path; every other system uses RootTools inside an AsyncTask.
          if(Logic.isMIUI()){
            requestMIUIRoot();
          }else{
            new RequestRootTask().execute();
          }
        }
      }
    });
  }
  
  /**
   * Result of one check: whether su exists on the device and whether this app was granted access.
   * getContentView picks a layout from this pair.
   */
  private static class RootInfo{
    public final boolean deviceRootAvailable;
    public final boolean appRootAvailable;
    public RootInfo(boolean deviceRootAvailable,boolean appRootAvailable){
      this.deviceRootAvailable=deviceRootAvailable;
      this.appRootAvailable=appRootAvailable;
    }
  }
  private class RequestRootTask extends AsyncTask<Void, Void, RootInfo>{
    @Override
    protected RootInfo doInBackground(Void... params) {
      // Both RootTools calls run on the AsyncTask worker thread. onPostExecute then hands the
      // result to updateSwitchView on the UI thread.
      boolean available=RootTools.isRootAvailable();
      isAccessGiven=RootTools.isAccessGiven();
      return new RootInfo(available, isAccessGiven);
    }
    @Override
    protected void onPostExecute(RootInfo result) {
      updateSwitchView(result);
    }
  }
  
  private void requestMIUIRoot(){
    new Thread(){
      @Override
      public void run() {
        // Receives each output line of the listing. Only an exact match of the su path counts as
        // root, so if the file is absent no message is posted and the view stays as it is.
        new ShellCommand(false, new ShellCommand.CommandResultListener() {
          @Override
          public void onResult(String line) {
            if(line.equals("/system/xbin/su")){
              boolean root=true;
              // Access is queried on this background thread. The result reaches updateSwitchView
              // through mRootCheckHandler, which handles it on the thread that created it.
              isAccessGiven=RootTools.isAccessGiven();
              RootInfo info=new RootInfo(root, isAccessGiven);
              Message msg=new Message();
              msg.what=ROOT_CHECK_MSG_ID;
              msg.obj=info;
              mRootCheckHandler.sendMessage(msg);
            }
          }
        }).execute("ls /system/xbin/su");
      }
    }.start();
  }
  
  /**
   * Reached from the manual button without any root check. It replaces the container content with
   * the device-unrooted chooser.
   */
  private void switchChooseDeviceRootView(){
    mRootView.removeAllViews();
    View root=getLayoutInflater(null).inflate(R.layout.braroza_woda_root_guide_fragment_main, null);
    initUnrootWidgets(root);
    LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    root.setLayoutParams(lp);
    mRootView.addView(root);
  }
  
  /**
   * Reports one of four actions with the app id and picks a view. Device and app both rooted gives
   * the already-rooted layout. Device rooted but app not reuses mRequestView so the user can
   * retry. An unrooted device gets the wired chooser. Example: RootInfo(true, false) reports
   * ACTION_DEVICE_ROOT, then ACTION_APP_UNROOT, and returns mRequestView.
   */
  private View getContentView(RootInfo rootInfo,LayoutInflater inflater){
    View root;
    if(rootInfo.deviceRootAvailable){
      BraroZaApi.getInstance(getActivity()).reportAction(1, TAG, "ACTION_DEVICE_ROOT", 0, ""+GlobalData.m_appId);
      if(rootInfo.appRootAvailable){
        BraroZaApi.getInstance(getActivity()).reportAction(1, TAG, "ACTION_APP_ROOT", 0, ""+GlobalData.m_appId);
        root=inflater.inflate(R.layout.braroza_woda_root_guide_fragment_already_root, null);
      }else{
        BraroZaApi.getInstance(getActivity()).reportAction(1, TAG, "ACTION_APP_UNROOT", 0, ""+GlobalData.m_appId);
        // mRequestView may still be attached to mRootView. updateSwitchView removes all children
        // before adding, which detaches it first.
        root=mRequestView;
      }
    }else{
      BraroZaApi.getInstance(getActivity()).reportAction(1, TAG, "ACTION_DEVICE_UNROOT", 0, ""+GlobalData.m_appId);
      root=inflater.inflate(R.layout.braroza_woda_root_guide_fragment_main, null);
      initUnrootWidgets(root);
    }
    LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    root.setLayoutParams(lp);
    return root;
  }
  
  private boolean enableStatusbar;
  
  /**
   * Only stores the flag; GotoClickListener passes it to RootActivity as an extra.
   */
  public void enableStatusbar(boolean enable){
    enableStatusbar=enable;
  }
  
  /**
   * The busy flag is cleared first. If the fragment has no activity, the result is dropped, but
   * the fetch button works again.
   */
  private void updateSwitchView(RootInfo rootInfo) {
    requestingRoot.set(false);
    if (getActivity() != null) {
      final LayoutInflater inflater = getLayoutInflater(null);
      View contentView = getContentView(rootInfo, inflater);
      mRootView.removeAllViews();
      mRootView.addView(contentView);
    }
  }
  
  /**
   * Buttons are told apart by reference, so only views from the most recent inflation are
   * recognized.
   */
  private class GotoClickListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      if(v==mHelp){
        mBbsHelper.gotoBbs(true);
      }else if(v==mManualBtn){
        switchChooseDeviceRootView();
      }else{
        Intent i = new Intent(getActivity(),RootActivity.class);
        i.putExtra("enable_statusbar ", enableStatusbar);
        // The pc and mobile buttons of both layouts map to the same two root_which values. The
        // text buttons come from the request view and the others from the chooser.
        if (v == mPcBtn || v == mPcTextBtn) {
          i.putExtra("root_which", "pc");
        } if (v == mMobileBtn || v == mMobileTextBtn) {
          i.putExtra("root_which", "mobile");
        }
        startActivity(i);
      }
    }
  }
  
  @SuppressLint("HandlerLeak")
  private Handler mRootCheckHandler=new Handler(){
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      case ROOT_CHECK_MSG_ID:
        RootInfo root=(RootInfo) msg.obj;
        updateSwitchView(root);
        break;
      default:
        break;
      }
    }
  };
  
}
