/*
 * Supplies a fixed palette of eight avatar drawables to a list or grid view, and maps a stored
 * index back to a drawable, falling back to the first entry for any index outside the palette.
 */
package com.melsavio.filemanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melsavio.filemanager.lenovo.R;

public class AvatarAdapter extends BaseAdapter {

    Context context;

    /**
     * Shared by the adapter and getAvatarResource; a position in this array is the avatar index,
     * so reordering entries changes which drawable an existing index resolves to.
     */
    public static int[] avatarResIds = new int[]{
            R.drawable.avatar_black,
            R.drawable.avatar_blue,
            R.drawable.avatar_gray,
            R.drawable.avatar_green,
            R.drawable.avatar_navy,
            R.drawable.avatar_orange,
            R.drawable.avatar_purple,
            R.drawable.avatar_red,
    };

    public AvatarAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return avatarResIds.length;
    }

    @Override
    public Object getItem(int position) {
        return avatarResIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.avatar_item, null);
        ImageView avatarIv = (ImageView) v.findViewById(R.id.avatar);
        avatarIv.setImageResource(avatarResIds[position]);
        return v;
    }

    /**
     * Example: index 3 gives avatar_green, while -1 or 8 gives avatar_black.
     */
    public static int getAvatarResource(int index) {
        if (index < 0 || index >= avatarResIds.length) {
            return avatarResIds[0];
        }
        return avatarResIds[index];
    }

}
