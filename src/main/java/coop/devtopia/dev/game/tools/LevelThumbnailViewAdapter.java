/*
 * Reads a raw resource holding a JSON array of levels once, in the constructor, and serves each
 * element to a list as a LevelThumbnailView, reusing the passed-in view when there is one. If
 * parsing fails the array stays empty, so the list shows no rows.
 */
package coop.devtopia.dev.game.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the levels of one raw level file as LevelThumbnailViews. pack is the stats pack the
 * thumbnails look up, and a level's position is its level number.
 */
public class LevelThumbnailViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final int pack;
    private JSONArray levels = new JSONArray();

    public LevelThumbnailViewAdapter(Context context, int levelsRawRes, int pack) {
        mContext = context;
        this.pack = pack;
        Scanner scanner = new Scanner(context.getResources().openRawResource(levelsRawRes), "UTF-8");
        try {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // resource as one token.
            levels = new JSONArray(scanner.useDelimiter("\\A").next());
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            scanner.close();
        }
    }

    @Override
    public int getCount() {
        return levels.length();
    }

    @Override
    public Object getItem(int position) {
        return levels.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LevelThumbnailView thumbnail = convertView == null
                ? new LevelThumbnailView(mContext) : (LevelThumbnailView) convertView;
        // The position doubles as the level number handed over with the pack.
        thumbnail.setSourceJSON(getItem(position).toString(), pack, position);
        return thumbnail;
    }
}
