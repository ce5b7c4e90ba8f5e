/*
 * Custom view that inflates the policy layout into itself, makes the links in its text clickable
 * and routes reject and confirm clicks to a single listener. The owner sets the listener and the
 * HTML content and toggles visibility. After the owner calls onDestroy, these calls do nothing.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Privacy policy view with reject and confirm buttons whose clicks are forwarded to the listener.
 */
public class MSDKPolicyLayout extends RelativeLayout {
	/**
	 * The listener may stay unset. Clicks then only log.
	 */
	void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Implemented by the owning screen; each button's handler logs first and then calls the
	 * matching method.
	 */
	public interface OnClickListener {
		public void onRejectBtnClick();
		public void onConfirmBtnClick();
	}

	//隐私协议View
	private RelativeLayout policyLayout;
	private TextView policyTextView;

	//点击按钮监听
	private OnClickListener clickListener;

	public MSDKPolicyLayout(Context context) {
		super(context);

		initPolicyLayout(context);
	}

	public MSDKPolicyLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initPolicyLayout(context);
	}

	private void initPolicyLayout(Context context)
	{
		//加载隐私协议布局
		int layoutId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_policy_layout");
		// With this view as the root and attached, inflate returns the root, so policyLayout is
		// this view itself and setLayoutVisibility hides the whole view.
		policyLayout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, this);

		//设置内容中的链接可点击
		int contentId = MSDKPolicyResourceUtil.getId(context, "msdk_policy_content_tv");
		policyTextView = findViewById(contentId);
		// LinkMovementMethod lets a tap on a link in the HTML text follow that link.
		policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
		policyTextView.setClickable(false);

		int rejectBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_policy_reject_btn");
		Button rejectBtn = policyLayout.findViewById(rejectBtnId);
		rejectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MSDKPolicyLog.d("PolicyLayout - Reject Button Click");
				if (clickListener != null) {
					clickListener.onRejectBtnClick();
				}
			}
		});

		int confirmBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_policy_confirm_btn");
		Button confirmBtn = policyLayout.findViewById(confirmBtnId);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MSDKPolicyLog.d("PolicyLayout - Confirm Button Click");
				if (clickListener != null) {
					clickListener.onConfirmBtnClick();
				}
			}
		});
	}

	/**
	 * 设置外部布局可见性
	 * @param visibility
	 */
	public void setLayoutVisibility(int visibility) {
		// policyLayout is null only after onDestroy, which turns this call into a no-op.
		if (policyLayout != null) {
			policyLayout.setVisibility(visibility);
		}
	}

	/**
	 * 设置包含 <a .../> 标签的html内容
	 * @param htmlContent
	 */
	public void setPolicyContentWithHtml(String htmlContent) {
		if (policyTextView == null) {
			return;
		}
		// From Android N on, the form that takes a mode flag is used; older versions only have the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			policyTextView.setText(Html.fromHtml(htmlContent, Html.FROM_HTML_MODE_COMPACT));
		} else {
			policyTextView.setText(Html.fromHtml(htmlContent));
		}
	}

	/**
	 * View销毁调用
	 */
	public void onDestroy() {
		// Dropping the listener stops callbacks into the owner, and the null checks above then
		// skip any later calls.
		clickListener = null;
		policyLayout = null;
		policyTextView = null;
	}
}
