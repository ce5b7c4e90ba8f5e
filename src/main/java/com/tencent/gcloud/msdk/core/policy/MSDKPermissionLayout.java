/*
 * Shows a permission explanation panel with a single confirm button. Both constructors inflate the
 * layout, which is resolved by name, into this view, make links in the content text usable, and
 * forward confirm clicks to an optional OnClickListener. Callers then adjust the text and
 * visibility through the setters. After onDestroy the view references are cleared, so every setter
 * becomes a no-op.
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

public class MSDKPermissionLayout extends RelativeLayout {
	/**
	 * Package-private overload that takes this class's own listener type, not View's. The listener
	 * is read only when the button is clicked, so it can be set after construction; while it is
	 * null, a click is only logged.
	 */
	void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}
	
	public interface OnClickListener {
		public void onConfirmBtnClick();
	}

	//权限说明View
	private RelativeLayout permissionLayout;
	private TextView permissionTextView;
	private Button permissionConfirmBtn;

	//点击按钮监听
	private MSDKPermissionLayout.OnClickListener clickListener;

	public MSDKPermissionLayout(Context context) {
		super(context);
		
		initPermissionLayout(context);
	}
	
	public MSDKPermissionLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initPermissionLayout(context);
	}
	
	private void initPermissionLayout(Context context)
	{
		//加载权限说明布局
		int layoutId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_permission_layout");
		// Two-argument inflate with a non-null root attaches the layout to this view and returns
		// that root. So permissionLayout is this view itself, and setLayoutVisibility hides the
		// whole panel.
		permissionLayout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, this);

		//设置内容中的链接可点击
		int contentId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_content_tv");
		permissionTextView = findViewById(contentId);
		permissionTextView.setMovementMethod(LinkMovementMethod.getInstance());
		// Must come after setMovementMethod, because that call marks the text view clickable.
		permissionTextView.setClickable(false);

		// 认同隐私检查按钮监听
		int confirmBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_confirm_btn");
		permissionConfirmBtn = permissionLayout.findViewById(confirmBtnId);
		permissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MSDKPolicyLog.d("PermissionLayout - Confirm Button Click");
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
		if (permissionLayout != null) {
			permissionLayout.setVisibility(visibility);
		}
	}

	/**
	 * 设置内容
	 * @param content
	 */
	public void setPermissionContent(CharSequence content) {
		if (permissionTextView != null) {
			permissionTextView.setText(content);
		}
	}

	/**
	 * 设置包含 <a .../> 标签的html内容
	 * @param htmlContent
	 */
	public void setPermissionContentWithHtml(String htmlContent) {
		CharSequence content;
		// The flags overload of Html.fromHtml exists only from API 24 (N); older devices take the
		// single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			content = Html.fromHtml(htmlContent, Html.FROM_HTML_MODE_COMPACT);
		} else {
			content = Html.fromHtml(htmlContent);
		}

		setPermissionContent(content);
	}

	/**
	 * 设置认同按钮是否可见
	 * @param visibility
	 */
	public void setConfirmBtnVisible(int visibility) {
		if (permissionConfirmBtn != null) {
			permissionConfirmBtn.setVisibility(visibility);
		}
	}

	/**
	 * View销毁调用
	 */
	public void onDestroy() {
		clickListener = null;
		permissionLayout = null;
		permissionTextView = null;
		permissionConfirmBtn = null;
	}
}
