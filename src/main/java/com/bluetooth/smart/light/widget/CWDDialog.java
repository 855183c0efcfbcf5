/*
 * Message dialog with a confirm button, shown in the timerDialog style with a width of 260 passed
 * through SystemUtil.dip2px and a height that wraps its content. PageItem groups the button and
 * the message view that setMsg fills.
 */
package com.bluetooth.smart.light.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bluetooth.smart.light.R;
import com.smart.light.core.utils.SystemUtil;

public class CWDDialog extends Dialog implements android.view.View.OnClickListener{
	class PageItem {
		Button confirmButton;
        TextView msgView;
	}
	
	private Context context;
	private View contentView;
	private PageItem pageItem;

	public CWDDialog(Context context) {
		super(context, R.style.timerDialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
		pageItem = new PageItem();
        pageItem.confirmButton.setOnClickListener(this);
		setContentView(contentView,new ViewGroup.LayoutParams(SystemUtil.dip2px(this.context, 260.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
        v.getId();
	}

    /**
     * Takes a string resource id, not literal text.
     */
    public void setMsg(int msgId) {
        pageItem.msgView.setText(msgId);
    }
}
