package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvatix.mjunction.elvatix.R;

import java.util.ArrayList;

import model.MessageData;

/**
 * Rows of the message lists. It keeps the list it is given, which the screen fills afterwards.
 */

public class MessageApapter extends RecyclerView.Adapter<MessageApapter.ViewHolder> {

    ArrayList<MessageData> listData;

    public MessageApapter(ArrayList<MessageData> listData) {
        this.listData = listData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_message.setText(listData.get(position).Message);
        holder.tv_date.setText(listData.get(position).NotificationDate);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_message, tv_date;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_message = (TextView) itemView.findViewById(R.id.tv_message);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }
}
