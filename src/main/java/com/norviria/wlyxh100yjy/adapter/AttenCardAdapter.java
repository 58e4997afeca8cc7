/*
 * Lists shuttle contacts with avatar, name, relation and phone number, plus edit and delete
 * actions. Tapping a row or its edit button opens the edit screen through WindowsUtil, passing the
 * contact and the list's current size. Delete shows one DelAttentCardDialog shared by all rows and
 * hands it this adapter as a click listener. When that listener fires, the dialog's current
 * ShuttleVo is forwarded to the OnAttentCardDelListener.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.OnAttentCardDelListener;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.DelAttentCardDialog;
import com.norviria.wlyxh100yjy.vo.ShuttleVo;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.List;

public class AttenCardAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity mactivity;
    private DelAttentCardDialog deldialog;
    private UserVO uinfo;
    private List<ShuttleVo> list;
    private OnAttentCardDelListener listener;

    public AttenCardAdapter(Activity activity, OnAttentCardDelListener listener) {
        this.mactivity = activity;
        this.listener = listener;
        this.uinfo = Setting.getInstance(mactivity).getUser();
        // Built once, so every row's delete action reuses this same dialog.
        deldialog = new DelAttentCardDialog(mactivity);
    }

    public void setData(List<ShuttleVo> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; rows are read straight from list instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mactivity).inflate(R.layout.item_attencard, null);
        }
        final ShuttleVo vo = list.get(index);
        ImageView head = (ImageView) ViewHolder.get(convertView, R.id.head);
        // The URL is the user's prefix immediately followed by the contact's image path.
        String url = uinfo.getTouxiang() + vo.getImg();
        NetAccess.image(head, url);

        TextView name = (TextView) ViewHolder.get(convertView, R.id.name);
        name.setText(vo.getName());

        TextView relation = (TextView) ViewHolder.get(convertView, R.id.relation);
        relation.setText(vo.getRelation());

        // Listeners are replaced on every bind so that a recycled view acts on the contact it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // list.size() is evaluated at click time, giving the number of contacts then
                // loaded.
                WindowsUtil.getInstance().goEditShuttle(mactivity, vo, list.size());
            }
        });
        TextView number = (TextView) ViewHolder.get(convertView, R.id.number);
        number.setText(vo.getMobile());

        convertView.findViewById(R.id.btn_edt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowsUtil.getInstance().goEditShuttle(mactivity, vo, list.size());
            }
        });

        convertView.findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the dialog both the contact and this adapter. onClick below then asks the
                // dialog for its ShuttleVo rather than relying on this vo.
                deldialog.show(vo, AttenCardAdapter.this);
            }
        });
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (deldialog == null) {
            ToastUtil.showMessage(mactivity, "error:105");
            return;
        }
        if (listener != null) {
            listener.OnDelListener(deldialog.getShuttleVo());
        }
    }
}
