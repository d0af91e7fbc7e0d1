/*
 * Fills one row per rental record, reusing recycled row views through a cached view holder. The
 * start and end timestamps are each split at their last space into a date part and a time part.
 * The duration is the minute count AppManager computes between the two strings, only when both are
 * present. Every item must be a BikeRentRecord, or the cast throws.
 */
package com.brimemex.dc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimemex.dc.R;
import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.model.BikeRentRecord;

public class CarRecordAdapter extends BaseListAdapter<Object> {

    public CarRecordAdapter( Activity activity ){
        super(activity);
    }
    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        CarRecordViewHolder viewHolder;
        if( convertView == null ) {
            // Inflated without a parent; the holder is stored as the tag so a recycled view skips
            // the findViewById calls.
            convertView = LayoutInflater.from( activity ).inflate( R.layout.carrecord_item, null );
            viewHolder = new CarRecordViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = ( CarRecordViewHolder ) convertView.getTag();
        }

        BikeRentRecord record = (BikeRentRecord)this.items.get(position);
        viewHolder.startAddress.setText( record.getStartAddress() );
        String startDateTime = record.getStartTime();
        String startDate = "";
        String startTime = "";
        if (startDateTime!=null && startDateTime.length() !=0) {
            int index = startDateTime.lastIndexOf(" ");
            // For "A B C" the date is "A B" and the time is " C", keeping the leading space
            // because the second substring starts at the space itself; a value with no space gives
            // index -1 and substring throws.
            startDate = startDateTime.substring(0, index);
            startTime = startDateTime.substring(index, startDateTime.length());
        }
        viewHolder.startDate.setText(startDate);
        viewHolder.startTime.setText(startTime);

        viewHolder.endAddress.setText( record.getEndAddress() );
        String endDateTime = record.getEndTime();
        String endDate = "";
        String endTime = "";
        // Same split as the start time.
        if (endDateTime!=null && endDateTime.length() !=0) {
            int index = endDateTime.lastIndexOf(" ");
            endDate = endDateTime.substring(0, index);
            endTime = endDateTime.substring(index, endDateTime.length());
        }
        viewHolder.endDate.setText(endDate);
        viewHolder.endTime.setText(endTime);

        // Duration needs both timestamps; otherwise the field is cleared so a recycled row shows
        // no old value.
        if (startDateTime!=null && endDateTime!=null && startDateTime.length()!=0 && endDateTime.length()!=0) {
            long minutes = AppManager.INSTANCE.minutesBetween(startDateTime, endDateTime);
            viewHolder.durationText.setText(String.valueOf(minutes));
        } else {
            viewHolder.durationText.setText("");
        }
        viewHolder.moneyText.setText(record.getMoney());

        return convertView;
    }

    /**
     * Holds the row's eight TextViews so each is looked up once per inflated row.
     */
    static class CarRecordViewHolder {
        TextView startAddress; // 起点地址
        TextView startDate; // 出发时间-天
        TextView startTime; // 出发时间-时

        TextView endAddress; // 终点地址
        TextView endDate; // 结束时间-天
        TextView endTime; // 结束时间-小时

        TextView durationText; // 时长
        TextView moneyText; // 价格
        CarRecordViewHolder( View view ) {
            startAddress = ( TextView ) view.findViewById(R.id.tv_start_address);
            startDate = (TextView) view.findViewById(R.id.tv_time_ymd);
            startTime = ( TextView ) view.findViewById(R.id.tv_time_hm);

            endAddress = ( TextView ) view.findViewById(R.id.tv_end_address);
            endDate = (TextView) view.findViewById(R.id.tv_end_time_ymd);
            endTime = ( TextView ) view.findViewById(R.id.tv_endtime_hm);

            durationText = (TextView) view.findViewById(R.id.tv_time_auto);
            moneyText = ( TextView ) view.findViewById(R.id.tv_money_auto);
        }
    }
}
