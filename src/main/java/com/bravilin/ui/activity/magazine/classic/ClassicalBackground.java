/*
 * Lets the user choose a classical background style from a two-column grid of square cells. The
 * list is one built-in "defaults" entry followed by entries parsed from the raw JSON resource. The
 * selection is the name held in current, seeded from the "current" extra. The adapter compares
 * that name against its copied name list to place the single check mark. A tap moves the mark and
 * copies the tapped item's URLs and animation parameters into fields. The next button returns the
 * name and those fields to the caller through setResult. Back leaves without setting a result.
 */
package com.bravilin.ui.activity.magazine.classic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.beauty.Constant;
import com.lz.imageview.AppUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.lz.util.DialogUtils;
import com.bravilin.view.GobackView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClassicalBackground extends BaseActivity implements View.OnClickListener {

    LinearLayout next_ll;
    ImageView next_view;
    TextView next;
    private GobackView back;
    private GridView gridView;
    /**
     * Cell size in pixels, computed in onCreate and used by the adapter for every cell's layout
     * params.
     */
    public static int width, height;

    private File sourceDir;
    ArrayList<BackgroundItem> backGroundItems = new ArrayList<BackgroundItem>();
    private GridViewAdapter gridViewAdapter;
    /**
     * The selected background's name; every selection check matches against it by name, not by
     * position.
     */
    private String current = "";

    /**
     * These fields are filled only by a grid tap. If the user confirms without tapping, they stay
     * empty or zero (direction null), even when current came from the extra.
     */
    private String normalUrl = "";
    private String serviceUrl = "";
    private String unitUrl = "";
    private float speed;
    private int size;
    private int number;
    private int degree;
    private String direction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vmook_animation_select);

        back = (GobackView) findViewById(R.id.pic_back);
        back.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        next_ll = (LinearLayout) findViewById(R.id.next_ll);
        next_ll.setVisibility(View.VISIBLE);
        next = (TextView) findViewById(R.id.next);
        next.setText(R.string.ok);
        next_view = (ImageView) findViewById(R.id.next_view);

        // Swaps the icon and text colour to give a pressed look. Returning false lets the click
        // listener below still fire.
        next_ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    next_view.setImageResource(R.drawable.next_bg_click);
                    next.setTextColor(Color.parseColor("#c11924"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    next_view.setImageResource(R.drawable.next_bg);
                    next.setTextColor(Color.parseColor("#666666"));
                }
                return false;
            }
        });
        next_ll.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.vmook_anims_gridview);
        int horizontalSpaceInPixel = 4;
        int verticalSpaceInPixel = 4;
        int padding = 4;
        gridView.setHorizontalSpacing(horizontalSpaceInPixel);
        gridView.setVerticalSpacing(verticalSpaceInPixel);
        gridView.setPadding(padding, padding, padding, padding);

        // Screen width minus the 4 px column gap and 8 px of left and right padding, split between
        // two columns. For example, a 1080 px screen gives (1080 - 4 - 8) / 2 = 534 px, and height
        // equals width, so cells are square.
        width = (dm.widthPixels - horizontalSpaceInPixel - 8) / 2;
        gridView.setColumnWidth(width);
        height = width;

        // Must run before the adapter is built, because the adapter copies the item names in its
        // constructor.
        init();

        gridViewAdapter = new GridViewAdapter(getApplicationContext());
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setAdapter(gridViewAdapter);
    }

    private void init() {
        if (getIntent().getExtras() != null) {
            current = getIntent().getExtras().getString("current");
        }
        sourceDir = new File(Environment.getExternalStorageDirectory(), "ezShare/classical_background");
        if (!sourceDir.exists()) {
            sourceDir.mkdirs();
        }

        // Always at position 0, with empty URLs and zero parameters, so choosing it returns empty
        // values.
        BackgroundItem dfitem = new BackgroundItem();
        dfitem.name = "defaults";
        dfitem.showname = "默认";
        backGroundItems.add(dfitem);

        int length;
        byte[] buffer;
        String str = "";
        InputStream in = null;
        try {
            // Background entries are read from the bundled JSON resource
            in = getResources().openRawResource(R.raw.background);
            // The whole resource is read into one buffer and decoded as UTF-8 text holding a JSON
            // array of objects.
            length = in.available();
            buffer = new byte[length];
            in.read(buffer);
            str = EncodingUtils.getString(buffer, "UTF-8");
            JSONArray jsonArray = new JSONArray(str);
            JSONObject object;
            BackgroundItem item;
            // Each object must have all ten keys with suitable types, or a JSONException aborts
            // the loop. The toast then shows, and the items added before the bad entry remain.
            for (int i = 0; i < jsonArray.length(); i++) {
                object = (JSONObject) jsonArray.get(i);
                item = new BackgroundItem();
                item.name = object.getString("name");
                item.showname = object.getString("showname");
                item.serviceurl = object.getString("serviceurl");
                item.normalurl = object.getString("normalurl");
                item.uniturl = object.getString("uniturl");
                item.speed = (float) object.getDouble("speed");
                item.size = object.getInt("size");
                item.number = object.getInt("number");
                item.degree = object.getInt("degree");
                item.direction = object.getString("direction");
                backGroundItems.add(item);
            }
        } catch (Exception e) {
            DialogUtils.showShortToast(this, "资源加载失败");
        } finally {
            // A failure while closing the stream is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * One grid entry. name is the key matched against current, showname is the cell label, and the
     * rest is passed back unchanged on confirm.
     */
    class BackgroundItem {
        String name = "";
        String showname = "";
        String normalurl = "";
        String uniturl = "";
        String serviceurl = "";
        float speed;
        int size;
        int number;
        int degree;
        String direction;
    }

    class GridViewAdapter extends BaseAdapter {

        private Context context;
        /**
         * Names in the same order as backGroundItems. indexOf returns the first match, so a
         * duplicated name always selects the earlier item.
         */
        ArrayList<String> backgroundNames = new ArrayList<String>();

        public GridViewAdapter(Context context) {
            this.context = context;
            for (int i = 0; i < backGroundItems.size(); i++) {
                backgroundNames.add(backGroundItems.get(i).name);
            }
        }

        /**
         * Moves the check mark from the previous selection to the clicked cell. Nothing happens
         * when the clicked cell is already current. The old cell is
         * found by its position tag; if it has scrolled off screen, only current changes and
         * getView redraws that cell correctly later.
         */
        public void lastUnchecked(int position, CheckBox currentCheck) {
            int index = backgroundNames.indexOf(current);
            if (index != position) {
                if (currentCheck != null) {
                    currentCheck.setChecked(true);
                    currentCheck.setVisibility(View.VISIBLE);
                }
                // findViewWithTag compares tags with equals, so the boxed index matches the
                // Integer position that getView stored in each cell's tag.
                View view = index != -1 ? gridView.findViewWithTag(index) : null;
                if (view != null) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.local_checked);
                    checkBox.setChecked(false);
                    checkBox.setVisibility(View.GONE);
                }
                current = backgroundNames.get(position);
            }
        }

        @Override
        public int getCount() {
            return backGroundItems.size();
        }

        @Override
        public Object getItem(int position) {
            return backGroundItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.card_localfolder_item, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
                // The id is set only when a cell is first inflated and is not updated on reuse.
                // The tag set at the end of getView is the per-bind position key.
                convertView.setId(position);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.local_image);
            // The "defaults" entry passes an empty URL here, so its image area shows only the grey
            // background.
            ImageLoader.getInstance().displayImage(backGroundItems.get(position).normalurl, imageView);

            TextView textView = (TextView) convertView.findViewById(R.id.local_video_name);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setBackgroundColor(0xff656565);
            textView.setTextColor(Color.WHITE);
            textView.setPadding(10, 0, 0, 0);
            textView.getPaint().setTextSize(AppUtil.dip2px(ClassicalBackground.this, 14));

            if (position == 0) {
                textView.setVisibility(View.VISIBLE);
                imageView.setBackgroundColor(0xffc1c1c1);
            } else {
                textView.setVisibility(View.VISIBLE);
                imageView.setBackgroundColor(0xffc1c1c1);
            }
            textView.setText(backGroundItems.get(position).showname);

            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.local_checked);
            checkBox.setClickable(false);
            // Recomputed on every bind, so a recycled cell never keeps a check mark from its
            // previous position.
            int index = backgroundNames.indexOf(current);
            if (index == position) {
                checkBox.setChecked(true);
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setChecked(false);
                checkBox.setVisibility(View.GONE);
            }

            // Refreshed on every bind so lastUnchecked can find whichever cell currently shows
            // this position.
            convertView.setTag(position);
            return convertView;
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped cell's own check box, which lastUnchecked marks before clearing the old
            // one.
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.local_checked);
            gridViewAdapter.lastUnchecked(position, checkBox);

            // Copies the tapped item's values so they can be sent back on confirm, even if the
            // list changes later.
            normalUrl = backGroundItems.get(position).normalurl;
            serviceUrl = backGroundItems.get(position).serviceurl;
            unitUrl = backGroundItems.get(position).uniturl;
            speed = backGroundItems.get(position).speed;
            size = backGroundItems.get(position).size;
            number = backGroundItems.get(position).number;
            degree = backGroundItems.get(position).degree;
            direction = backGroundItems.get(position).direction;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic_back:
                this.finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.next_ll:
            // Both ids share one confirm path that returns the current selection.
            case R.id.btn_save:
                Intent intent = new Intent();
                // The intent only carries data back through setResult; nothing starts
                // WebpageEditActivity here.
                intent.setClass(this, WebpageEditActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("background_current", current);
                bundle.putString("background_normalUrl", normalUrl);
                bundle.putString("background_serviceUrl", serviceUrl);
                bundle.putString("background_unitUrl", unitUrl);
                bundle.putFloat("speed", speed);
                bundle.putInt("size", size);
                bundle.putInt("number", number);
                bundle.putInt("degree", degree);
                bundle.putString("direction", direction);

                intent.putExtras(bundle);
                // Constant.CLASSICAL_BACKGROUND is sent as the result code, so the caller must
                // check for that value rather than RESULT_OK.
                setResult(Constant.CLASSICAL_BACKGROUND, intent);

                this.finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without calling setResult, so the caller receives the default cancelled
        // result and no bundle.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
