/*
 * Shows meeting entities in a RecyclerView. onCreateViewHolder inflates one row per holder, and
 * onBindViewHolder fills that row's three text views from the entity at the position. Taps and
 * long presses go to the listener set with setOnItemClickListener. setData swaps the whole list
 * and redraws every row, and a null list counts as zero rows.
 */
package cn.quaderex.feitu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.feituapp.R;

import java.util.List;

import cn.quaderex.model.entity.MeetingListInfoEntity;
import cn.quaderex.util.StringUtils;

/**
 * The user's meetings: subject, room number and password (if any). A tap or a long press reports
 * the item's position to the listener.
 */
public class MeetingListAdapter extends RecyclerView.Adapter<MeetingListAdapter.Holder> {
    private final Context context;
    /**
     * May be null, from the constructor or setData; getItemCount turns that into zero rows, so
     * onBindViewHolder is not reached for it.
     */
    private List<MeetingListInfoEntity> data;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    public MeetingListAdapter(Context context, List<MeetingListInfoEntity> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<MeetingListInfoEntity> data) {
        this.data = data;
        // The whole list is replaced, so every row is redrawn rather than only the rows that
        // changed.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_meeting_list, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MeetingListInfoEntity meeting = data.get(position);
        holder.subject.setText(meeting.getSubject());
        holder.roomNumber.setText("会议室号：" + meeting.getRoomNumber());
        // Both branches set the visibility because holders are recycled: a row that hid the
        // password for one meeting would otherwise stay hidden for the next.
        if (StringUtils.isEmpty(meeting.getPassword())) {
            holder.password.setVisibility(View.GONE);
        } else {
            holder.password.setVisibility(View.VISIBLE);
            holder.password.setText("会议密码：" + meeting.getPassword());
        }
        // The listener and the position are both read at click time, so a listener set after
        // binding still gets taps. The index reflects the current adapter position, not the one
        // bound.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(holder.getAdapterPosition());
            }
            // Returning true consumes the long press, so the ordinary click is not also delivered.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Finds the three text views once, when the row is created, so binding only sets text and
     * visibility.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView subject;
        final TextView roomNumber;
        final TextView password;

        Holder(View itemView) {
            super(itemView);
            subject = itemView.findViewById(R.id.meeting_subject);
            roomNumber = itemView.findViewById(R.id.meeting_room_number);
            password = itemView.findViewById(R.id.meeting_password);
        }
    }
}
