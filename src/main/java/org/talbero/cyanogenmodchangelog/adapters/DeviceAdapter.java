/*
 * Lists the devices held in DeviceManager's static list, showing each one's name and version, and
 * lets the user delete one through a DeleteConfirm dialog. The adapter keeps no list of its own,
 * so every count and bind reads DeviceManager directly. A change made elsewhere only appears after
 * update() is called. After a confirmed delete, update() refreshes the rows and then calls the
 * OnUpdateListener passed to the constructor.
 */
package org.talbero.cyanogenmodchangelog.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.talbero.cyanogenmodchangelog.R;
import org.talbero.cyanogenmodchangelog.dialogs.DeleteConfirm;
import org.talbero.cyanogenmodchangelog.helper.DeviceManager;
import org.talbero.cyanogenmodchangelog.objects.Device;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ItemViewHolder> {
    private Context context;
    private OnUpdateListener listener;


    public DeviceAdapter(Context context, OnUpdateListener listener){
        this.context = context;
        this.listener = listener;
    }


    /**
     * Rows are refreshed before the listener runs, so the listener sees the adapter already
     * matching DeviceManager. The listener is called without a null check, so the constructor must
     * receive one.
     */
    public void update(){
        notifyDataSetChanged();
        listener.onUpdate();
    }


    @Override
    public int getItemCount() {
        return DeviceManager.getDevices().size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        holder.title.setText(DeviceManager.getDevices().get(position).getName());
        holder.subTitle.setText(context.getResources().getString(R.string.lineage) + " " + DeviceManager.getDevices().get(position).getVersion());

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteConfirm d = new DeleteConfirm(context);
                d.show();

                // setText runs after show() because the dialog's layout is only inflated in its
                // onCreate, which show() triggers. The position is read from the holder at click
                // time, since earlier deletions can shift rows after binding.
                d.setText(context.getResources().getString(R.string.delete_confirm_text) + " " + DeviceManager.getDevices().get(holder.getAdapterPosition()).getName() + "?");
                d.setOnOkListener(new DeleteConfirm.OnOkListener() {
                    @Override
                    public void onOkClick() {
                        try {
                            // If removal throws, the error is only printed and update() is
                            // skipped, so the list stays as it was.
                            DeviceManager.removeDevice(holder.getAdapterPosition());
                            update();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public DeviceAdapter.ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.device_item, viewGroup, false));
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        protected ImageView image;
        protected ImageButton delete;
        protected TextView title;
        protected TextView subTitle;

        public ItemViewHolder(View v){
            super(v);

            delete = (ImageButton)v.findViewById(R.id.device_delete);
            title = (TextView)v.findViewById(R.id.device_name);
            subTitle = (TextView)v.findViewById(R.id.device_version);

        }
    }

    public interface OnUpdateListener{
        void onUpdate();
    }
}
