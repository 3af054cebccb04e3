/*
 * Binds home-screen tiles (icon and title) into a RecyclerView and dispatches each tap by the
 * tile's title. Three titles start app screens, two open external pages through ACTION_VIEW
 * intents, and "Resize" pops up a menu that stores the chosen keyboard size and pushes it to the
 * application. Every launch goes through open(), which adds FLAG_ACTIVITY_NEW_TASK and ignores
 * ActivityNotFoundException, so a missing store or browser app leaves the tap with no effect.
 */
package com.lorrator.keyboard.activityadapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrator.keyboard.FontsActivity;
import com.lorrator.keyboard.MoreActivity;
import com.lorrator.keyboard.MyApplication;
import com.lorrator.keyboard.R;
import com.lorrator.keyboard.ThemeSelectionActivity;
import com.lorrator.keyboard.kbmodel.HomeModel;
import com.lorrator.keyboard.kbutils.Constants;
import com.lorrator.keyboard.kbutils.PreferenceUtils;

import java.util.ArrayList;

public class HomeScreenAdapter extends RecyclerView.Adapter<HomeScreenAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<HomeModel> homeModelArrayList;

    // mContext is the application context: activities are started in a new task
    public HomeScreenAdapter(Context mContext, ArrayList<HomeModel> homeModelArrayList) {
        this.mContext = mContext;
        this.homeModelArrayList = homeModelArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HomeModel item = homeModelArrayList.get(position);
        holder.imgIcon.setImageResource(item.getIcon());
        holder.txtTitle.setText(item.getTitle());
        // Taps are routed by the title text, so a HomeModel whose title matches no case, including
        // any change of spelling, does nothing when tapped.
        holder.itemView.setOnClickListener(v -> onItemClick(v, item.getTitle()));
    }

    // Stickers, Voice and Add Photo have no screen
    private void onItemClick(View view, String title) {
        // A switch on a String calls hashCode first, so a null title would throw
        // NullPointerException here.
        switch (title) {
            case "Themes":
                open(new Intent(mContext, ThemeSelectionActivity.class));
                break;
            case "Fonts":
                open(new Intent(mContext, FontsActivity.class));
                break;
            case "Setting":
                open(new Intent(mContext, MoreActivity.class));
                break;
            case "Resize":
                showSizeMenu(view);
                break;
            case "Rate Us":
                open(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
                break;
            case "Privacy Policy":
                open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-policy.example/privacy-policy.html")));
                break;
        }
    }

    private void open(Intent intent) {
        // Required because mContext is not an Activity; starting an activity from a non-activity
        // context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Only a missing handler for the intent is ignored; any other exception from
            // startActivity still propagates.
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    // keyboard sizes 1-5, the menu anchored on the tapped item
    private void showSizeMenu(View anchor) {
        // The popup takes the anchor view's context, while mContext is kept for the preferences
        // and the application cast.
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        for (int size = 1; size <= 5; size++) {
            // Item id and order both equal the size, so getItemId() below is the size itself; for
            // example, picking "Size 4" stores 4.
            popupMenu.getMenu().add(0, size, size, "Size " + size);
        }
        // Makes group 0 exclusive, so checking one item unchecks the rest and the menu shows a
        // single radio-style mark.
        popupMenu.getMenu().setGroupCheckable(0, true, true);
        // With nothing stored this checks size 2; a stored value outside 1 to 5 makes findItem
        // return null and this line throw.
        popupMenu.getMenu().findItem(PreferenceUtils.getInstance(mContext).getIntValue(Constants.KEYBOARD_SIZE_KEY, 2)).setChecked(true);
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            // Persists the size first and then pushes it live through onUpdateKeyboardSize; the
            // cast on the next line requires mContext to be the MyApplication instance, or it
            // throws ClassCastException.
            PreferenceUtils.getInstance(mContext).setValue(Constants.KEYBOARD_SIZE_KEY, menuItem.getItemId());
            ((MyApplication) mContext).onUpdateKeyboardSize(menuItem.getItemId());
            // Returning true marks the click as handled.
            return true;
        });
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return homeModelArrayList.size();
    }

    /**
     * Looks up the icon and title views once per inflated row; onBindViewHolder reuses them on
     * every rebind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgIcon;
        public TextView txtTitle;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.item_icon);
            txtTitle = itemView.findViewById(R.id.item_title);
        }
    }
}
