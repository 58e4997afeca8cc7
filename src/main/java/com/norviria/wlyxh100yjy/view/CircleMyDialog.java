package com.norviria.wlyxh100yjy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norviria.wlyxh100yjy.R;

/**
 * Options for one's own comment in the circle: row 0 copies it, row 1 deletes it. A tap on a row
 * goes to the listener given to show, with this dialog's list as the parent.
 */
public class CircleMyDialog extends Dialog {

	private static final String[] ITEMS = { "复制", "删除" };

	private Context mContext;
	private ListView listview;

	public CircleMyDialog(Context context) {
		super(context, R.style.dialog_dim);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_list);
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(new ArrayAdapter<String>(mContext, R.layout.item_popitem, ITEMS));
	}

	/**
	 * Does nothing when the activity is finishing. The list exists only after the first show, so
	 * the listener is set after super.show.
	 */
	public void show(AdapterView.OnItemClickListener listener) {
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		super.show();
		listview.setOnItemClickListener(listener);
	}
}
