/*
 * Fills one row per PicRecord message with its content and creation time, and picks the icon, name
 * colour and label from picType. A picType of 0 gives the tip icon, the org colour and the
 * carremind string; any other value gives the warning icon, the s colour and the failuremind
 * string. Items must be PicRecord, or the cast throws.
 */
package com.brimemex.dc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.dc.R;
import com.brimemex.dc.model.PicRecord;

public class MessageAdapter extends BaseListAdapter<Object> {

    public MessageAdapter( Activity activity ){
        super(activity);
    }
    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        MessageViewHolder viewHolder;
        // Recycled rows reuse the holder from the tag instead of looking their views up again.
        if( convertView == null ) {
            convertView = LayoutInflater.from( activity ).inflate( R.layout.message_item, null );
            viewHolder = new MessageViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = ( MessageViewHolder ) convertView.getTag();
        }
        PicRecord picRecord = (PicRecord)this.items.get(position);

        viewHolder.content.setText( picRecord.getContent() );
        viewHolder.time.setText( picRecord.getCreateTime() );
        int type = picRecord.getPicType();
        // Both branches set icon, colour and text, so a recycled row never keeps the other type's
        // look.
        if(type==0){
            viewHolder.icon.setImageResource(R.drawable.tip);
            viewHolder.name.setTextColor(activity.getResources().getColor(R.color.org));
            viewHolder.name.setText(activity.getString(R.string.carremind));
        }else{
            viewHolder.icon.setImageResource(R.drawable.warning);
            viewHolder.name.setTextColor(activity.getResources().getColor(R.color.s));
            viewHolder.name.setText(activity.getString(R.string.failuremind));
        }

        return convertView;
    }

    static class MessageViewHolder {
        TextView time;
        TextView content;
        ImageView icon;
        TextView name;
        /**
         * Looks up the four child views once per inflated row.
         */
        MessageViewHolder( View view ) {
            time = ( TextView ) view.findViewById(R.id.tv_time);
            content = ( TextView ) view.findViewById(R.id.tv_content);
            icon = ( ImageView ) view.findViewById(R.id.iv_image);
            name = ( TextView ) view.findViewById(R.id.tv_name);
        }
    }
}
