/*
 * Shows a root guide page for either the phone or the PC method, chosen by the root_which
 * argument. onCreateView builds a white LinearLayout, inflates the matching layout, and initViews
 * fills the top bar and subtitle and adds the page to the root. The bottom text is a format string
 * filled with the device label, and parts of it become clickable spans. The first span opens a web
 * search; on the phone page a second span swaps the PC page in place. On the phone page, the
 * download buttons carry ACTION_VIEW intents in their tags, which onClick starts.
 */
package com.braroza.guide.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroza.guide.R;
import com.braroza.utils.ui.BrarozaBlueTopbar;

import java.util.List;

/**
 * Root 引导详情页
 * 
 *
 */
public class RootFragmentDetail extends Fragment implements View.OnClickListener  {
    
    private static final String ROOT_Z4 = "http://downloads.example/apk/wodaRoot/z4root_1.3.0.apk";
    private static final String ROOT_RUSH = "http://downloads.example/apk/wodaRoot/com.kingroot.RushRoot_03865100_0.apk";

    private boolean enableStatusbar;
    
    public static final String ROOT_MOBILE = "mobile";
    public static final String ROOT_PC = "pc";
    
    public static final String EXTRA_ROOT_WHICH = "root_which";
    /**
     * The key includes a trailing space, so callers must put the flag under this exact constant.
     */
    public static final String EXTRA_ENABLE_STATUSBAR = "enable_statusbar ";//是否添加状态栏
    
    private static final String EXTRA_URL = "extra_url";
    
    
    private LinearLayout mRootView;
    private BrarozaBlueTopbar mTopbar;
    private TextView mBottomText;
    private View mDownloadBtn1;
    private View mDownloadBtn2;
    /**
     * Inserted as the second argument of the phone page's bottom text and then found by indexOf to
     * place the second span.
     */
    private String teachMe = "教我在电脑上root";
    
    private String mWhichRoot;//mobile ,pc
    
    /**
     * Set by initDeviceView or initPcView and read by initViews, so the inflate call must come
     * first.
     */
    private String topbarTitle;
    private String subTitleFormat;
    
    private View deviceView;
    private View pcView;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Arguments are required; RootActivity supplies the launching intent's extras.
        Bundle argument = getArguments();
        mWhichRoot = argument.getString(EXTRA_ROOT_WHICH);
        enableStatusbar = argument.getBoolean(EXTRA_ENABLE_STATUSBAR);
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        mRootView = new LinearLayout(getActivity());
        mRootView.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mRootView.setLayoutParams(lp);
        mRootView.setGravity(Gravity.CENTER);
        
        
        View view = null;
        // mWhichRoot must be one of the two constants; otherwise view stays null and initViews
        // fails on it.
        if (ROOT_PC.equals(mWhichRoot) ) {
            view = initPcView(inflater);
            pcView = view;
        }
        if (ROOT_MOBILE.equals(mWhichRoot)) {
            view = initDeviceView(inflater);
            deviceView = view;
        }
        
        initViews(view);

        
        return mRootView ;
    }


    /**
     * The subtitle text from the layout is used as a format string, with its placeholder replaced
     * by subTitleFormat. The back view finishes the host activity. The page is added to mRootView
     * filling it, which is also how DeviceRootSpan installs the PC page.
     */
    private void initViews(View view) {
        mTopbar = (BrarozaBlueTopbar) view.findViewById(R.id.braroza_blue_top_bar);
                
        //填充subTitle的内容
        TextView subTitle = (TextView)view.findViewById(R.id.braroza_woda_root_guide_sub_title);
        String content = subTitle.getText().toString();
        subTitle.setText(String.format(content, subTitleFormat));
        
        if (enableStatusbar) {
            mTopbar.enableStatusBar(getActivity());
        }
        mTopbar.enableSearchButton(false);
        mTopbar.setTitle(topbarTitle);
        mTopbar.getBackView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
                
        ViewGroup.LayoutParams requestLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(requestLayoutParams);
        mRootView.addView(view);
    }
    
    /**
     * The layout text is a format string with two placeholders: the device label (Build.MODEL plus
     * " root") and teachMe. Each span starts at the first indexOf match in the formatted text. For
     * model "X1" the label "X1 root" is 7 chars long, so a match at index 4 gives the span 4..11.
     */
    private void steupDeviceTextView(View view) {
        
        mBottomText = (TextView) view.findViewById(R.id.woda_root_guide_divice_display);
        String device = Build.MODEL + " root";
        String content = String.format(mBottomText.getText().toString(), device, teachMe);
        mBottomText.setText(content);
        
        SpanInfo si1 = new SpanInfo();
        si1.start = content.indexOf(device);
        si1.end = si1.start + device.length();
        si1.content = device;
        
        SpanInfo si2 = new SpanInfo();
        si2.start = content.indexOf(teachMe);
        si2.end =si2.start + teachMe.length();
        si2.content =teachMe;
        
        steupSpan(mBottomText,si1,si2);
    }
    
    /**
     * Same as the phone version with a single placeholder and a single span, which opens a search.
     */
    private void setupPcTextView(View view) {
        
        mBottomText = (TextView) view.findViewById(R.id.woda_root_guide_divice_display);
        String device = Build.MODEL + " root";
        String content = String.format(mBottomText.getText().toString(), device);
        mBottomText.setText(content);
        
        SpanInfo si1 = new SpanInfo();
        si1.start = content.indexOf(device);
        si1.end = si1.start + device.length();
        si1.content = device;
        steupSpan(mBottomText,si1);
    }

    
    /**
     * Button 1 carries the intent for ROOT_RUSH and button 2 the one for ROOT_Z4; both share this
     * fragment's onClick, which reads the intent back from the tag.
     */
    private View initDeviceView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.braroza_woda_root_guide_fragment_mobile, null);
        topbarTitle = "教我用手机root";
        subTitleFormat= "手机";
        mDownloadBtn1  = view.findViewById(R.id.root_item_download_btn_1);        
        mDownloadBtn2 = view.findViewById(R.id.root_item_download_btn_2);
        Intent downloadIntent1 = new Intent(Intent.ACTION_VIEW);
        mDownloadBtn1.setOnClickListener(this);
        downloadIntent1.setData(Uri.parse(ROOT_RUSH));
        mDownloadBtn1.setTag(downloadIntent1);
        
        Intent downloadIntent2 = new Intent(Intent.ACTION_VIEW);
        mDownloadBtn2.setOnClickListener(this);
        downloadIntent2.setData(Uri.parse(ROOT_Z4));
        mDownloadBtn2.setTag(downloadIntent2);
        
        steupDeviceTextView(view);
        
        return view;
    }
    
    /**
     * The PC layout has no download buttons; it sets its own title and subtitle word before
     * initViews reads them.
     */
    private View initPcView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.braroza_woda_root_guide_fragment_pc, null);
        topbarTitle = "教我用电脑root";
        subTitleFormat= "电脑";
        setupPcTextView(view);
        return view;
    }
    
    @Override
    public void onClick(View v) {
        
        // Only views whose tag holds an Intent start anything; a null tag is ignored.
        Intent i = (Intent) v.getTag();
        if (i != null ) {
            startActivity(i);
        }
    }
    
    
    public boolean isIntentAvailable(Intent intent) {
        final PackageManager packageManager = getActivity().getPackageManager();
        // True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
    
    
   public void steupSpan(TextView tv ,SpanInfo... infos) {
        
        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick.
        tv.setMovementMethod(LinkMovementMethod.getInstance());      

        SpannableStringBuilder style = new SpannableStringBuilder(tv.getText());
        // Each info's index in the varargs becomes its span position: on the phone page index 0 is
        // the device label and index 1 is teachMe. The text is set again after every span, so the
        // final text carries all of them.
        style.clearSpans();
        for (int i = 0; i < infos.length; i++) {
            SpanInfo info = infos[i];
            MyClickableSpan span = getClickSpan(i, info.content);
            style.setSpan(span, info.start, info.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(style);
        }
    }
    
   /**
    * 获得click对象
    * 
    * @param pos
    * @param content
    * @return
    */
    
   private <T extends MyClickableSpan> MyClickableSpan getClickSpan(int pos , String content) {
       
       // The span type follows mWhichRoot, which is set only in onCreate; after the phone page
       // swaps in the PC view, its single span is still a DeviceRootSpan, whose position 0 also
       // opens a search.
       MyClickableSpan span = null;
       if (ROOT_PC.equals(mWhichRoot)) {
           span = new PcRootSpan();
       }else  {           
           span = new DeviceRootSpan();
       }
       span.setPosition(pos);
       span.setContent(content);
       return span;
   }
   
    private Intent getBaiduIntent(String key) {
        
        // The query is the span's content, for example the device label "X1 root".
        String url = "http://www.baidu.com/s?wd=" + key;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        return i;
    }


    /**
     * A clickable range [start, end) in the formatted text, plus the text used as the search
     * query.
     */
    private class SpanInfo {
        
        public int start;
        public int end;
        public String content;
    }
    
    /**
     * Position and content are filled in by getClickSpan; subclasses branch on position.
     */
    private abstract class MyClickableSpan extends ClickableSpan {
        
        protected int position;
        protected String content;
        
        public void setPosition(int position) {
            this.position = position;
        }
        
        public void setContent(String content) {
            this.content = content;
        }
    }
    
    private class DeviceRootSpan extends MyClickableSpan{
        
        @Override
        public void onClick(View widget) {
            if (position == 0) {
                Intent i = getBaiduIntent(content);
                startActivity(i);
            }
            else if (position == 1) {
                // The current page is cleared, and initPcView resets the title, the subtitle word
                // and mBottomText before initViews adds the PC page to the same root.
                mRootView.removeAllViews();
                View view = initPcView(getLayoutInflater(null));
                initViews(view);
            }
        }
        
    }
    
    /**
     * Every span of this type opens a search for its own content, whatever its position.
     */
    private class PcRootSpan extends MyClickableSpan{
        
        @Override
        public void onClick(View widget) {
            Intent i = getBaiduIntent(content);
            startActivity(i);
        }
    }
}
