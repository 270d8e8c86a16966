/*
 * Builds a dialog body in code: a white panel with rounded corners, a centered group of a progress
 * spinner with a tip line under it, and a button below that group that starts hidden. initView
 * creates every child view, so it must run before copySuccess, unZipSuccess or getProgressBar are
 * used, and only the Activity constructor calls it. copySuccess and unZipSuccess then change the
 * tip text, show the button and attach each its own click handler.
 */
package com.example.localuploadarchive;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogTipView extends RelativeLayout {
    TextView tvTip;
    ProgressBar progressBar;
    Button sureButton;
    private Activity mActivity;

    public DialogTipView(Activity context) {
        super(context);
        initView(context);
    }

    /**
     * Neither attribute constructor calls initView, so until it is called the view has no children
     * and tvTip, progressBar and sureButton stay null.
     */
    public DialogTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(Activity activity){
        mActivity = activity;  // 保存activity引用
        // dp10 is the unit for every size here: the panel corner radius, both top margins, and the
        // button's corner radius and height.
        int dp10 = ScreenUtil.dip2px(10);
        setBackgroundDrawable(DrawableUtil.getRoundRectDrawable(0xffffffff, dp10));
        RelativeLayout progressView = new RelativeLayout(activity);
        // Each child gets its hashCode as id so that the BELOW rules further down can point at it.
        progressView.setId(progressView.hashCode());
        LayoutParams progressViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressView, progressViewParams);

        progressBar = new ProgressBar(activity);
        progressBar.setId(progressBar.hashCode());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressView.addView(progressBar, layoutParams);

        tvTip = new TextView(activity);
        tvTip.setId(tvTip.hashCode());
        tvTip.setTextSize(16);
        tvTip.setTextColor(0xff333333);
        tvTip.setText("备份存档中，请稍等");
        LayoutParams tvTipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvTipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvTipParams.addRule(RelativeLayout.BELOW, progressBar.getId());
        tvTipParams.setMargins(0,dp10,0,0);
        progressView.addView(tvTip, tvTipParams);

        //sure btn
        sureButton = new Button(activity);
        sureButton.setId(sureButton.hashCode());
        sureButton.setText("返回");
        sureButton.setTextSize(13);
        sureButton.setTextColor(0xffffffff);
        sureButton.setBackground(DrawableUtil.getRoundRectDrawable(0xff00CB4E,dp10*2 ));
        // The height is dp10*4 and the corner radius dp10*2, half of it, so the short ends are
        // fully round; with dp10 = 30 the button is 120 tall with radius 60.
        LayoutParams sureButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp10*4);
        sureButtonParams.addRule(RelativeLayout.BELOW, progressView.getId());
        sureButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        sureButtonParams.setMargins(0,dp10,0,0);
        // GONE rather than INVISIBLE, so the button takes no space until a success call shows it.
        sureButton.setVisibility(GONE);
        addView(sureButton,sureButtonParams);
    }

    public void copySuccess(){
        tvTip.setText("存档备份完成，请返回盒子");
        sureButton.setVisibility(VISIBLE);
        // The new listener replaces any earlier one, and pressing the button ends the whole
        // process through System.exit(0).
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出应用程序
                System.exit(0);
            }
        });
    }
    
    public void unZipSuccess(){
        tvTip.setText("存档解压完成");
        sureButton.setVisibility(VISIBLE);
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    
    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
