/*
 * Builds one editable page from three things: a frame image decoded from a raw resource, several
 * photo files each clipped to its own slot, and EditText fields placed over the frame. The
 * constructor and changepic run the same setup in a fixed order. Fresh matrices are created first,
 * then the frame is decoded and stretched to the display size. Next the slot rectangles are mapped
 * from template coordinates into view coordinates, and finally each photo is decoded and fitted to
 * cover its slot. Touch events drag or pinch one photo's matrix inside its slot and pull it back
 * on release. saveMyBitmap redraws photos and frame at template resolution into a JPEG, and every
 * edit of the first field reruns setEditText to re-place and resize the text.
 */
package com.lz.magazine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lz.EZApplication;
import com.lz.imageview.AppUtil;
import com.lz.social.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * AbsoluteLayout lets each EditText be placed at the exact x/y computed from the template
 * rectangles.
 */
public class FirstView extends AbsoluteLayout{

    /**
     * Frame image drawn over all photos, both on screen and in the saved file.
     */
    private Bitmap fontBitmap;

    /**
     * Number of photo slots; it sizes every per-slot array, so files and sourceRect need at least
     * this many entries.
     */
    private int imageSize;
    /**
     * Decoded, possibly EXIF-rotated photo for each slot.
     */
    private Bitmap[] dscBitmap;
    /**
     * Stretches the frame to displaywidth by displayheight; its scale also converts template
     * coordinates to view coordinates.
     */
    private Matrix fontMatrix;
    /**
     * Per-slot photo matrices in view coordinates, changed in place by drag and pinch.
     */
    private Matrix[] matrix;
    /**
     * Slot rectangles in view coordinates, used for clipping in onDraw and for touch hit tests.
     */
    private Rect[] imgRect;
    private int fontImgWidth,fontImgHeight;
    /**
     * Last touch point while dragging; it is moved on every ACTION_MOVE, so each translation is a
     * delta from the previous event.
     */
    private PointF downPoint;
    /**
     * Top-left of each photo after the initial fit, centring offset included; a zoom released
     * below the fit scale restores the photo to this point.
     */
    private PointF[] startPoint;
    private float lastDis;
    /**
     * Finger distance at the previous pinch event, so each move applies only the ratio since that
     * event.
     */
    private float originalDis;
    private Matrix[] saveMatrix;
    /**
     * True only after a second finger lands on the same slot as the first, and false again once a
     * pointer lifts.
     */
    private boolean isDoublePoint;
    /**
     * Chooses the gravity of the first field for values 1 to 4; any other value leaves its gravity
     * unchanged.
     */
    private int position;
    private EditText focusEditText;
    private int[] editStartTextSize;

    /**
     * Current gesture, one of NONE, DRAG or ZOOM below.
     */
    private int ActionMode = -1;
    private int NONE = -1;
    private int DRAG = 0;
    private int ZOOM = 2;
    @SuppressWarnings("unused")
    private int UP = 4;
    /**
     * Slot under the active gesture; -1 means none, and every ACTION_UP resets it to -1.
     */
    private int currentImageIndex = -1;

    /**
     * Position of the first ACTION_DOWN, compared with the ACTION_UP position.
     */
    float x;
    float y;
    /**
     * Fit scale per slot from setMatrix, used as the lowest scale a pinch may leave behind.
     */
    float[] startScale;

    private WebpageTemplateEditActivity webpageTemplateEditActivity;
    /**
     * Slot rectangles in template (BITMAPWIDTH by BITMAPHEIGHT) coordinates; save clips with these
     * directly.
     */
    Rect[] sourceRect;
    ArrayList<File> files;
    EditText[] editTexts;
    int[] textColor;
    Rect[] editViewRects;
    /**
     * Field rectangles in template coordinates, index-aligned with editTexts, converted into each
     * field's size and position.
     */
    Rect[] editTextLayout;
    /**
     * When false, setEditText hides some fields for templates with four or five of them.
     */
    boolean visible;
    /**
     * Raw resource id of the frame, kept so changepic can decode it again.
     */
    int imgid;
    boolean changetext=false;
    /**
     * When 1, the next setMyEditTextSize call skips sizing and clears it to 0. It is set to 1
     * right before the long-text branch calls setText, which re-enters through the text watcher.
     */
    int setsizecount = 0;
    /**
     * Largest size at which a single reference character still fits the first field's box;
     * recomputed whenever field 0 is sized.
     */
    int defsize = 0;
    /**
     * Characters after the cursor in the first field, used to put the cursor back after a
     * re-layout changes the text.
     */
    int countsize = 0;
    /**
     * Set when text is deleted at index 12, the spot where setMyEditTextSize inserts its line
     * break.
     */
    boolean deletenull = false;
    /**
     * 第一页
     * @param webpageTemplateEditActivity
     * @param files
     * @param position
     * @param imageSize
     * @param sourceRect
     * @param editTexts
     * @param editViewRects
     * @param editTextLayout
     * @param textColor
     */
    public FirstView(WebpageTemplateEditActivity webpageTemplateEditActivity,ArrayList<File> files,int position,int imageSize,int id,Rect[] sourceRect,EditText[] editTexts,Rect[] editViewRects, Rect[] editTextLayout,int[] textColor,boolean visible) {
        super(webpageTemplateEditActivity);
        // Fills the parent so the frame and slots can use the whole display size.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        this.webpageTemplateEditActivity = webpageTemplateEditActivity;
        this.files = files;
        this.position = position;
        this.imageSize = imageSize;
        this.sourceRect = sourceRect;
        this.textColor = textColor;
        this.editTexts = editTexts;
        this.editViewRects = editViewRects;
        this.editTextLayout = editTextLayout;
        this.visible = visible;
        imgid = id;
        // Target size of the frame on screen, taken from the activity's static display size.
        fontImgWidth = WebpageTemplateEditActivity.displaywidth ;
        fontImgHeight = WebpageTemplateEditActivity.displayheight ;

        // Order matters: FontMatrix post-scales fontMatrix, so it must be fresh first.
        // initSourceRect reads that matrix's scale, and initPath needs imgRect and startPoint to
        // fit each photo.
        initMatrix(imageSize);
        setFontBitmap(id);
        initPoints(imageSize);
        initSourceRect();
        // An IOException from a photo file is only printed; onDraw then stops at the first slot
        // whose bitmap is null.
        try {
            initPath(files);
        } catch (IOException e) {
            e.printStackTrace();
        }
        setEditText(changetext);
        // ViewGroups skip onDraw by default; without this the photos and frame would not be
        // painted.
        setWillNotDraw(false);
        // Only the first field is watched, because only its text is re-sized and wrapped on every
        // edit.
        editTexts[0].addTextChangedListener(new textWatcher());
    }
    /**
     * Rebuilds every matrix and bitmap from new photo files, so any drag or zoom done so far is
     * replaced by a fresh fit.
     */
    public void changepic(ArrayList<File> f)
    {
        try {
            initMatrix(imageSize);
            setFontBitmap(imgid);
            initPoints(imageSize);
            initSourceRect();
            initPath(f);
            invalidate();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns template size divided by displayed frame size for each axis. For example, a template
     * 1200 wide on a frame shown 600 wide gives 2, so template x 300 lies at view x 150.
     */
    public float[] getTranstlateScale(Bitmap fontBitmap,Matrix matrixInfo)
    {
        float[] imageInfo = new float[9];
        matrixInfo.getValues(imageInfo);
        float imgWidth = fontBitmap.getWidth()*imageInfo[Matrix.MSCALE_X];
        float imgHeight = fontBitmap.getHeight()*imageInfo[Matrix.MSCALE_Y];
        float scaleX = WebpageTemplateEditActivity.BITMAPWIDTH/imgWidth;
        float scaleY = WebpageTemplateEditActivity.BITMAPHEIGHT/imgHeight;
        float[] scaleInfo = new float[]{scaleX,scaleY};
        return scaleInfo;
    }
    private void initFocusEditText()
    {
        focusEditText = new EditText(webpageTemplateEditActivity);
        focusEditText.setBackgroundColor(0x00FF0000);
        focusEditText.setEnabled(false);
        addView(focusEditText,new LayoutParams(1,1,1,1));
    }
    private void initSourceRect()
    {
        // Each template slot rectangle is divided by the template-to-view ratio, e.g.
        // (200,100)-(600,500) with ratio 2 becomes (100,50)-(300,250).
        imgRect = new Rect[imageSize];
        for(int i=0;i<imageSize;i++)
        {
            float[] scaleInfo = getTranstlateScale(fontBitmap, fontMatrix);
            imgRect[i] = new Rect((int)(sourceRect[i].left/scaleInfo[0]), (int)(sourceRect[i].top/scaleInfo[1]), (int)(sourceRect[i].right/scaleInfo[0]), (int)(sourceRect[i].bottom/scaleInfo[1]));
        }
    }
    /**
     * 初始化点
     * @param len
     */
    private void initPoints(int len) {
        downPoint = new PointF(0,0);
        startPoint = new PointF[len];
        for(int i=0;i<len;i++) {
            startPoint[i] = new PointF(0,0);
        }
    }
    /**
     * 构建Matrix
     * @param len
     */
    private void initMatrix(int len) {
        fontMatrix = new Matrix();
        matrix = new Matrix[len];
        for(int i=0;i<len;i++) {
            matrix[i] = new Matrix();
        }
    }
    /**
     * 映射真实照片坐标坐标系到虚拟坐标系
     * @param fontBitmap
     * @param matrixInfo
     * @param startX
     * @param startY
     * @param endX
     * @param endY
     * @return
     */
    public int[] getTranslateTextView(Bitmap fontBitmap,Matrix matrixInfo,int startX,int startY,int endX,int endY)
    {
        int[] info = new int[4];
        float[] imageInfo = new float[9];
        matrixInfo.getValues(imageInfo);
        // height对应真实view的垂直长度对应虚拟图片的长度
        float imgWidth = fontBitmap.getWidth()*imageInfo[Matrix.MSCALE_X];
        float imgHeight = fontBitmap.getHeight()*imageInfo[Matrix.MSCALE_Y];

        float scaleX = WebpageTemplateEditActivity.BITMAPWIDTH/imgWidth;
        float scaleY = WebpageTemplateEditActivity.BITMAPHEIGHT/imgHeight;

        int currentX = (int) (startX/scaleX);
        int currentY = (int) (startY/scaleY);

        int width = (int) (endX - startX);
        int height = (int) (endY - startY);

        int currentWidth = (int) (width/scaleX);
        int currentHeight = (int) (height/scaleY);
        info[0] = currentWidth;info[1] = currentHeight;
        info[2] = currentX;info[3] = currentY;

        return info;
    }
    /**
     * 设置编辑字体
     */
    private void setEditText(boolean changetext)
    {
        // Every child is removed and the fields are added back, so each call fully re-places the
        // text fields.
        removeAllViews();
        if(editTexts != null && editTexts.length > 0)
        {
            if(!visible)
            {
                // Which fields get hidden depends only on the field count, 4 or 5.
                if(editTexts.length==4)
                {
                    editTexts[1].setVisibility(View.GONE);
                    editTexts[3].setVisibility(View.GONE);
                }
                if(editTexts.length==5)
                {
                    editTexts[1].setVisibility(View.GONE);
                    editTexts[4].setVisibility(View.GONE);
                }
            }

            // The first field takes at most 25 characters on at most two lines.
            editTexts[0].setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
            editTexts[0].setMaxLines(2);
            if(position==1){editTexts[0].setGravity(Gravity.CENTER);}
            if(position==2){editTexts[0].setGravity(Gravity.LEFT | Gravity.CENTER);}
            if(position==3){editTexts[0].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);}
            if(position==4){editTexts[0].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);}
            for(int i=0;i<editTexts.length;i++)
            {
                int left = editViewRects[i].left;
                int top = editViewRects[i].top;
                int right = editViewRects[i].right;
                int bottom = editViewRects[i].bottom;
                getTranslateTextView(fontBitmap, fontMatrix, left, top, right, bottom);

                int left1 = editTextLayout[i].left;
                int top1 = editTextLayout[i].top;
                int right1 = editTextLayout[i].right;
                int bottom1 = editTextLayout[i].bottom;

                int[] textInfo1 = getTranslateTextView(fontBitmap, fontMatrix, left1, top1, right1, bottom1);
                // Font size is fitted to the converted box before the field is added at that box.
                setMyEditTextSize(editTexts[i],textInfo1[0],textInfo1[1],i);

                // Untagged fields and fields tagged "multiple" are added back; a field with any
                // other tag stays out of the layout after removeAllViews.
                if(editTexts[i].getTag() == null)
                {
                    removeView(editTexts[i]);
                    addView(editTexts[i], new LayoutParams(textInfo1[0],textInfo1[1],textInfo1[2],textInfo1[3]));
                }else if(editTexts[i].getTag().equals("multiple")){
                    addView(editTexts[i], new LayoutParams(textInfo1[0],textInfo1[1],textInfo1[2],textInfo1[3]));
                }

                // Only the first field can take focus, and it asks for focus again on every
                // re-layout.
                if(i==1||i == 2||i==3||i==4)
                {
                    editTexts[i].setFocusable(false);
                    editTexts[i].setFocusableInTouchMode(false);
                }
            }
            editTexts[0].setFocusable(true);
            editTexts[0].setFocusableInTouchMode(true);
            editTexts[0].requestFocus();
        }
    }
    /**
     * Picks a text size by trying sizes 1 to 59 until the text is wider than the box or one line
     * is at least as tall as it, then steps back one (minimum 1). If no size overflows, 59 stays
     * set. setTextSize with an int sets scaled pixels.
     */
    public void setMyEditTextSize(EditText editText,int width, int height,int i) {

        if(setsizecount != 1)
        {
            String mString = editText.getText().toString();
            if(i == 0)
            {
                // A one-character reference string measures the largest size a single character
                // fits, stored in defsize for two-line text.
                String str = "我";
                EditText editText1 = new EditText(webpageTemplateEditActivity);
                editText1.setText(str);
                for (int j = 1; j < 60; j++) {
                    editText1.setTextSize(j);

                    float fontHeight  =   editText1.getPaint().getFontMetrics().descent - editText1.getPaint().getFontMetrics().ascent;
                    if(editText1.getPaint().measureText(str) > width || height <= fontHeight) {
                        defsize = j-1 > 0 ? j-1:1;
                        break;
                    }
                }
            }
            // Short first-field text and all other fields are sized as one string.
            if(mString.length()<=12 || i != 0)
            {
                char[] mChar = mString.toCharArray();
                ArrayList<String> mslist = new ArrayList<String>();
                for (int j = 0; j < mChar.length; j++) {
                    mslist.add(String.valueOf(mChar[j]));
                }
                for (int j = 1; j < 60; j++) {
                    editText.setTextSize(j);

                    float fontHeight  =   editText.getPaint().getFontMetrics().descent - editText.getPaint().getFontMetrics().ascent;
                if (editText.getPaint().measureText(mString) > width || height <= fontHeight) {
                    int size = j-1 > 0 ? j-1:1;
                    // Text with a line break gets half the size (integer division), e.g. defsize
                    // 21 gives 10, so two lines fit the box height.
                    if(mslist.contains("\n"))
                    {
                        if(defsize != 0)
                        {
                        editText.setTextSize(defsize/2);
                        }
                        else
                        {
                            editText.setTextSize(size/2);
                        }
                    }
                    else
                    {
                        editText.setTextSize(size);
                    }
                    break;
                }
            }
        }
            // First-field text over 12 characters is wrapped. A line break is inserted after the
            // 12th character unless one is already present, e.g. 15 characters "abcdefghijklmno"
            // becomes "abcdefghijkl\nmno".
            if (mString.length() > 12 && i == 0) {
                char[] mChar = mString.toCharArray();
                ArrayList<String> mslist = new ArrayList<String>();
                for (int j = 0; j < mChar.length; j++) {
                    mslist.add(String.valueOf(mChar[j]));
                }
                if (!mslist.contains("\n")) {
                    mslist.add(12, "\n");
                }
                String changestr = "";
                for (int j = 0; j < mslist.size(); j++) {
                    changestr = changestr + mslist.get(j);
                }
                String setstr = "";
                for (int j = 0; j < 12; j++) {
                    setstr = setstr + mslist.get(j);
                }

                // Size is measured on the first 12 entries only, then halved as for two-line text.
                for (int j = 1; j < 60; j++) {
                    editText.setTextSize(j);

                    float fontHeight = editText.getPaint().getFontMetrics().descent - editText.getPaint().getFontMetrics().ascent;
                    if (editText.getPaint().measureText(setstr) > width || height <= fontHeight) {
                        int size = j-1 > 0 ? j-1:1;
                        // Must be set before setText, since setText re-enters this method through
                        // the watcher and that call has to skip.
                        setsizecount = 1;
                        if (defsize == 0) {
                            editText.setTextSize(size/2);
                        } else {
                            editText.setTextSize(defsize/2);
                        }
                        editText.setText(changestr);
                        break;
                    }
                }
            }
    }
        else
        {
            setsizecount = 0;
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Each photo is clipped to its slot and drawn with its own matrix; the frame is drawn
        // last, over the photos.
        super.onDraw(canvas);
        Paint paint = new Paint();
        for(int i=0;i<imageSize;i++) {
            canvas.save();
            // A null slot or bitmap ends drawing right there, so the frame is not drawn either.
            if(imgRect[i] == null || dscBitmap[i] == null) return;
            canvas.clipRect(imgRect[i]);
            canvas.drawBitmap(dscBitmap[i], matrix[i], paint);
            canvas.restore();
        }
        canvas.drawBitmap(fontBitmap, fontMatrix, paint);
    }
    /**
     * 计算采样大小
     * @param value
     * @param maxvalue
     * @return
     */
    private int calcSamleSize(int value, int maxvalue) {
        int tmp = value;
        int size = 1;
        while(tmp >= maxvalue) {
            size++;
            tmp = tmp / 2;
        }
        return size;
    }
    private Bitmap decodeFile(String path, BitmapFactory.Options opts) throws IOException {
        FileInputStream in = new FileInputStream(path);
        // The stream is closed in finally even when decoding throws.
        try {
            return BitmapFactory.decodeStream(in,null,opts);
        } finally {
            in.close();
        }
    }
    /**
     * 初始化路径
     * @param files
     * @throws IOException
     */
    public void initPath(ArrayList<File> files) throws IOException{
        startScale = new float[imageSize];
        dscBitmap = new Bitmap[imageSize];
        for(int i=0;i<imageSize;i++){

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inPreferredConfig = Constants.bitmapConfig;
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeStream returns null and only fills outWidth and
            // outHeight.
            dscBitmap[i] = decodeFile(files.get(i).getPath(),opts);

            int width_tmp = opts.outWidth ;
            int height_tmp = opts.outHeight;
            int tempSize ;
            // Sampling is considered only when the photo exceeds the activity's diswidth or
            // disheight on some side.
            if(WebpageTemplateEditActivity.diswidth < width_tmp || WebpageTemplateEditActivity.disheight < height_tmp)
            {
                if(Math.max(width_tmp, height_tmp) > 1500)
                {
                    int heightRatio = calcSamleSize(width_tmp, 1500);
                    int widthRatio = calcSamleSize(height_tmp, 1500);
                    // The smaller of the two per-side ratios is used unless it still leaves a side
                    // over 1500. For 4000×3000 both ratios are 3, and 4000/3 is about 1333, so 3
                    // is kept.
                    int tmpSize = Math.min(heightRatio, widthRatio);
                    if(Math.max(width_tmp/tmpSize, height_tmp/tmpSize) > 1500)
                    {
                        tempSize = Math.max(heightRatio, widthRatio);
                    }
                    else
                    {
                        tempSize = tmpSize;
                    }

                }
                else
                {
                    tempSize = 1;
                }
            }
            else
            {
                tempSize = 1;
            }
            opts.inSampleSize = tempSize;
            opts.inJustDecodeBounds = true;
            decodeFile(files.get(i).getPath(),opts);
            // The decoder rounds inSampleSize down to a power of two, so the real output can be
            // larger than planned. For 4000×3000, sample 3 acts as 2 and gives 2000, so the loop
            // moves to 4 and gets 1000.
            while(Math.max(opts.outWidth, opts.outHeight) > 1500)
            {
                tempSize = tempSize + 1;
                opts.inSampleSize = tempSize;
                opts.inJustDecodeBounds = true;
                decodeFile(files.get(i).getPath(),opts);
            }
            try
            {
                opts.inJustDecodeBounds = false;
                dscBitmap[i] = decodeFile(files.get(i).getPath(),opts);
            }catch(OutOfMemoryError e)
            {
                opts.inSampleSize = opts.inSampleSize +1;
                opts.inJustDecodeBounds = false;
                dscBitmap[i] = decodeFile(files.get(i).getPath(),opts);
                e.printStackTrace();
            }
            ExifInterface exifInterface=null;
            try {
                    exifInterface = new ExifInterface(files.get(i).getPath());
                    // Only orientations 90, 180 and 270 rotate the bitmap; other or missing values
                    // keep it as decoded. Any exception here is printed and the unrotated bitmap
                    // is kept.
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                    int degree = 0;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        degree = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        degree = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        degree = 270;
                    }
                    if (degree != 0) {
                        Matrix m = new Matrix();
                        m.postRotate(degree);
                        Bitmap b = Bitmap.createBitmap(dscBitmap[i], 0, 0, dscBitmap[i].getWidth(), dscBitmap[i].getHeight(), m, true);
                        if (dscBitmap[i].getWidth() > dscBitmap[i].getHeight()) {
                            // setScale replaces the rotation in m with an integer ratio of long to
                            // short side, e.g. 1500×1000 gives 1 and 3000×1000 gives 3.
                            m.setScale(dscBitmap[i].getWidth() / dscBitmap[i].getHeight(), dscBitmap[i].getWidth() / dscBitmap[i].getHeight());
                        } else {
                            m.setScale(dscBitmap[i].getHeight() / dscBitmap[i].getWidth(), dscBitmap[i].getHeight() / dscBitmap[i].getWidth());
                        }
                        // createBitmap can return its source unchanged, for example with an
                        // identity matrix, so the old bitmap is recycled only when a new one was
                        // made.
                        if (dscBitmap[i] != b) {
                            dscBitmap[i].recycle();
                        }
                        dscBitmap[i] = b;
                        b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                        if (dscBitmap[i] != b) {
                            dscBitmap[i].recycle();
                        }
                        dscBitmap[i] = b;
                    }
            } catch (Exception e) {
                    e.printStackTrace();

            }
            // The slot's top-left is the starting point; setMatrix then shifts it by the centring
            // offset.
            startPoint[i].x = imgRect[i].left;
            startPoint[i].y = imgRect[i].top;
            setMatrix(matrix[i],imgRect[i].width(),imgRect[i].height(),dscBitmap[i].getWidth(),dscBitmap[i].getHeight(),startPoint[i],i);
        }

    }
    /**
     * 设置Matrix
     * @param matrix
     * @param showWidth
     * @param showHeight
     * @param factWidth
     * @param factHeight
     * @param imgStartPoint
     * @param index
     */
    private void setMatrix(Matrix matrix,int showWidth,int showHeight,int factWidth,int factHeight,PointF imgStartPoint,int index) {
        float scale_tmpx = (float)showWidth*1.0f/factWidth;
        float scale_tmpy = (float)showHeight*1.0f/factHeight;
        float scale;
        if(scale_tmpx > scale_tmpy) scale = scale_tmpx;
        else scale = scale_tmpy;
        matrix.postScale(scale, scale);
        startScale[index] = scale;
        matrix.postTranslate(imgStartPoint.x, imgStartPoint.y);
        if(factWidth * scale > showWidth) {
            matrix.postTranslate((showWidth-factWidth*scale)/2.0f, 0);
            startPoint[index].x = startPoint[index].x + (showWidth-factWidth*scale)/2.0f;
        }
        if(factHeight * scale > showHeight) {
            matrix.postTranslate(0, (showHeight-factHeight*scale)/2.0f);
            startPoint[index].y = startPoint[index].y + (showHeight-factHeight*scale)/2.0f;
        }
    }
    /**
     * 设置Font的Matrix
     * @param matrix
     * @param optWidth
     * @param optHeight
     */
    private void FontMatrix(Matrix matrix,int optWidth,int optHeight)
    {
        float scale_x = (float)fontImgWidth/(float)optWidth;
        float scale_y = (float)fontImgHeight/(float)optHeight;
        matrix.postScale(scale_x, scale_y);
    }


    /**
     * Starts from the smaller whole-number ratio (at least 1) and increments until the longest
     * side is at most 1000. For a 4000×3000 picture shown at 1000×1000: min(4,3) is 3, 4000/3 is
     * over 1000, so it returns 4.
     */
    private int caculateSampleSize(int _picWdh,int _picHgt,int _showWdh,int _showHgt){
        int sample = 1;
        if(_showWdh >= _picWdh && _showHgt >= _picHgt) {}
        else {
            int xSample = _picWdh/_showWdh;
            int ySample = _picHgt/_showHgt;
            if(xSample > ySample) sample = ySample;
            else sample = xSample;
            if(sample == 0) sample = 1;
            while (Math.max(_picWdh/sample, _picHgt/sample) > 1000) {
                sample++;
            }
        }
        return sample;
    }
    /**
     * 设置边框样式
     * @param id
     */
    private void setFontBitmap(int id)
    {
        fontBitmap = decodeBitmap(id);

        int bmpWdh=fontBitmap.getWidth();
        int bmpHgt=fontBitmap.getHeight();

        // The frame matrix is built from the decoded pixel size, so it always maps the frame
        // exactly onto fontImgWidth by fontImgHeight.
        FontMatrix(fontMatrix,bmpWdh,bmpHgt);

    }
    /**
     * 解码资源
     * @param res
     * @return
     */
    public Bitmap decodeBitmap(int res) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // 16-bit RGB_565 uses half the memory of ARGB_8888 and stores no alpha channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;    // 表示16位位图  565代表对应三原色占的位数
        opt.inInputShareable = true;
        opt.inPurgeable = true;// 设置图片可以被回收
        InputStream is = null;
        Bitmap tempbitmap = null;
        try {
            is = getResources().openRawResource(res);
            tempbitmap = BitmapFactory.decodeStream(is, null, opt);
            // The bitmap is assigned before close, so an IOException on close still returns it.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempbitmap;
    }
    /**
     * 获取拖拽位置
     * @param pointX
     * @param pointY
     * @return
     */
    private int getDragSelectImage(float pointX,float pointY) {
        for(int i=0;i<imageSize;i++) {
            if(imgRect[i].left <= pointX && pointX <= imgRect[i].right &&
                    imgRect[i].top <= pointY && pointY <= imgRect[i].bottom) {
                currentImageIndex = i;
            }
        }
        return currentImageIndex;
    }
    /**
     * Both fingers must lie inside the same slot; onTouchEvent clears the field first, so a miss
     * returns -1.
     */
    private int getZOOMSelectImage(float pointX1,float pointY1,float pointX2,float pointY2) {
        for(int i=0;i<imageSize;i++) {
            if((imgRect[i].left <= pointX1 && pointX1 <= imgRect[i].right &&
                    imgRect[i].top <= pointY1 && pointY1 <= imgRect[i].bottom) &&
                    (imgRect[i].left <= pointX2 && pointX2 <= imgRect[i].right &&
                            imgRect[i].top <= pointY2 && pointY2 <= imgRect[i].bottom)) {
                currentImageIndex = i;
            }
        }
        return currentImageIndex;
    }
    /**
     * 两个触点之间的距离
     * @param event
     * @return
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
    /**
     * Touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The mask drops the pointer index so the multi-touch actions POINTER_DOWN and POINTER_UP
        // match.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                ActionMode = DRAG;
                downPoint.x = event.getX();
                downPoint.y = event.getY();
                x = event.getX();
                y = event.getY();
                //画布中拉伸操作的是哪个图
                currentImageIndex = getDragSelectImage(downPoint.x,downPoint.y);
                break;
            case MotionEvent.ACTION_MOVE:
                if( ActionMode == DRAG && currentImageIndex != -1 &&!isDoublePoint)
                {
                    float disx = event.getX() - downPoint.x;
                    float disy = event.getY() - downPoint.y;
                    downPoint.x = event.getX();
                    downPoint.y = event.getY();
                    // Moves of 5 pixels or less on both axes are dropped, not added up, because
                    // downPoint has already moved on.
                    if(Math.abs(disx) > 5 || Math.abs(disy)>5)
                    {
                        matrix[currentImageIndex].postTranslate(disx, disy);
                        invalidate();
                    }

                }
                else if(ActionMode == ZOOM && currentImageIndex != -1 && isDoublePoint)
                {
                    // Scale is the ratio of the current to the previous finger distance, applied
                    // about the slot centre. For example, 200 growing to 220 scales by 1.1 on that
                    // event.
                    lastDis = spacing(event);
                    float scale = lastDis/originalDis;
                    matrix[currentImageIndex].postScale(scale, scale, (imgRect[currentImageIndex].left+imgRect[currentImageIndex].right)/2.0f, (imgRect[currentImageIndex].top+imgRect[currentImageIndex].bottom)/2.0f);
                    invalidate();
                    originalDis = lastDis;
                }
                break;
            case MotionEvent.ACTION_UP :
                // After a drag the photo's edges are pushed back so it covers the slot. For
                // example, a left edge at 30 with slot left 20 shifts it by -10. Height uses the x
                // scale too, since scaling here is uniform.
                if(ActionMode == DRAG && currentImageIndex != -1)
                {
                    float[] imageInfo = new float[9];
                    matrix[currentImageIndex].getValues(imageInfo);
                    float tempStartX = imageInfo[Matrix.MTRANS_X];
                    float tempStartY = imageInfo[Matrix.MTRANS_Y];
                    float tempWidth = dscBitmap[currentImageIndex].getWidth()*imageInfo[Matrix.MSCALE_X];
                    float tempHeight = dscBitmap[currentImageIndex].getHeight()*imageInfo[Matrix.MSCALE_X];
                    float tempEndX = tempStartX + tempWidth;
                    float tempEndY = tempStartY + tempHeight;
                    if(tempStartX > imgRect[currentImageIndex].left)
                    {
                        matrix[currentImageIndex].postTranslate(imgRect[currentImageIndex].left-tempStartX, 0);
                    }
                    if(tempStartY > imgRect[currentImageIndex].top)
                    {
                        matrix[currentImageIndex].postTranslate(0,imgRect[currentImageIndex].top-tempStartY);
                    }
                    if(tempEndX < imgRect[currentImageIndex].right)
                    {
                        matrix[currentImageIndex].postTranslate(imgRect[currentImageIndex].right-tempEndX, 0);
                    }
                    if(tempEndY < imgRect[currentImageIndex].bottom)
                    {
                        matrix[currentImageIndex].postTranslate(0,imgRect[currentImageIndex].bottom-tempEndY);
                    }
                    invalidate();
                }
                else if(currentImageIndex != -1)
                {
                    float[] imageInfo = new float[9];
                    matrix[currentImageIndex].getValues(imageInfo);
                    if(imageInfo[Matrix.MSCALE_X] < startScale[currentImageIndex])
                    {
                        float tmepPointX = imgRect[currentImageIndex].left + (imgRect[currentImageIndex].right-imgRect[currentImageIndex].left)/2.0f;
                        float tmepPointY = imgRect[currentImageIndex].top + (imgRect[currentImageIndex].bottom-imgRect[currentImageIndex].top)/2.0f;
                        matrix[currentImageIndex].postScale(startScale[currentImageIndex]/imageInfo[Matrix.MSCALE_X], startScale[currentImageIndex]/imageInfo[Matrix.MSCALE_X], tmepPointX, tmepPointY);
                        matrix[currentImageIndex].getValues(imageInfo);
                        float tempStartX = imageInfo[Matrix.MTRANS_X];
                        float tempStartY = imageInfo[Matrix.MTRANS_Y];
                        matrix[currentImageIndex].postTranslate(startPoint[currentImageIndex].x - tempStartX, startPoint[currentImageIndex].y - tempStartY);
                        invalidate();
                    }
                }
                ActionMode = NONE;
                currentImageIndex = -1;
                float disX = event.getX() - x;
                float disY = event.getY() - y;
                if(Math.abs(disX) <= 5 && Math.abs(disY) <= 5)
                {

                }
                    break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom starts only if the second finger selects the same slot as the first;
                // otherwise the drag keeps its original slot.
                int tempIndex = currentImageIndex;
                currentImageIndex = -1;
                //第二个手指按下的时候选择到的图片如果和第一个手指按下选择到的图片是一张的话，才能缩放
                currentImageIndex = getZOOMSelectImage(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                if(currentImageIndex != -1 && currentImageIndex == tempIndex)
                {
                    ActionMode = ZOOM;
                    originalDis = spacing(event);
                    isDoublePoint = true;
                }
                else
                {
                    ActionMode = DRAG;
                    currentImageIndex = tempIndex;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // ActionMode stays ZOOM, so the remaining finger neither drags nor zooms until the
                // gesture ends.
                isDoublePoint = false;
                break;

        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }
    public void saveMyBitmap() {

        // Output is drawn at template resolution, with each photo clipped to its template-space
        // slot and the frame drawn unscaled at the origin.
        Bitmap saveBitmap = Bitmap.createBitmap(WebpageTemplateEditActivity.BITMAPWIDTH, WebpageTemplateEditActivity.BITMAPHEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(saveBitmap);
        Paint paint = new Paint();
        // The array holds one matrix per image slot.
        saveMatrix = new Matrix[imageSize];
        for(int i=0;i<imageSize;i++)
        {
            saveMatrix[i] = new Matrix();
            setSaveMatrix(i);
            canvasTemp.save();
            canvasTemp.clipRect(sourceRect[i]);
            canvasTemp.drawBitmap(dscBitmap[i], saveMatrix[i], paint);
            canvasTemp.restore();
        }

        canvasTemp.drawBitmap(fontBitmap, 0, 0, paint);

        String parentString = EZApplication.fileDir+File.separator+"pinjie";
        File file = new File(parentString);
        if(!file.exists())
        {
            file.mkdirs();
        }

        // Files are named by the current time in milliseconds inside the "pinjie" folder. A
        // failure of createNewFile is ignored because FileOutputStream creates the file itself.
        File f = new File(parentString+File.separator+System.currentTimeMillis()+".jpg");
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fOut = null;

        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the file cannot be opened, the bitmap is freed and the method returns before
            // anything is registered.
            saveBitmap.recycle();
            return;
        }

        saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveBitmap.recycle();
        // The written JPEG is handed to AppUtil.addToMedia with the activity's content resolver.
        AppUtil.addToMedia(webpageTemplateEditActivity.getContentResolver(), f);
    }
    /**
     * 保存时候用的矩阵
     * @param num
     */
    private void setSaveMatrix(int num)
    {
        float scale_ttmpx = (float)WebpageTemplateEditActivity.BITMAPWIDTH*1.0f/WebpageTemplateEditActivity.displaywidth;
        float scale_ttmpy = (float)WebpageTemplateEditActivity.BITMAPHEIGHT*1.0f/WebpageTemplateEditActivity.displayheight;
        float[] imageInfo = new float[9];
        matrix[num].getValues(imageInfo);
        float tempStartX = imageInfo[Matrix.MTRANS_X];
        float tempStartY = imageInfo[Matrix.MTRANS_Y];
        float tempScaleX = imageInfo[Matrix.MSCALE_X];
        float tempScaleY = imageInfo[Matrix.MSCALE_Y];
        saveMatrix[num].postScale(scale_ttmpx*tempScaleX, scale_ttmpy*tempScaleY);
        int left = (int) (tempStartX*scale_ttmpx);
        int top = (int) (tempStartY*scale_ttmpy);
        saveMatrix[num].postTranslate(left, top);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(webpageTemplateEditActivity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        {
        }
        // AbsoluteLayout places each child at the x/y from its LayoutParams.
        super.onLayout(changed, l, t, r,b);
    }

    private class textWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Catches a deletion that starts at index 12, where the inserted line break sits.
            if(start == 12&&before != 0 && count == 0)
            {
                deletenull = true;

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Records how many characters follow the cursor; at cursor 0 the previous count is
            // kept.
            int position = editTexts[0].getSelectionStart();
            if(position != 0)
            {
                countsize = editTexts[0].getText().length()-position;
            }
            changetext = true;
            // The re-layout may rewrite the text through setText, which moves the cursor; the
            // steps below put it back the same distance from the end. For example, length 20 with
            // cursor 15 gives countsize 5; once a break makes it 21, the cursor goes to 16.
            setEditText(changetext);
            if(deletenull&&position != 0)
            {
                deletenull = false;
                if(countsize != 0)
                {
                    // After deleting at the break, the cursor goes one further left so it lands
                    // before the re-inserted break.
                    editTexts[0].setSelection(editTexts[0].getText().length() - countsize- 1);
                }
                else
                {
                    editTexts[0].setSelection(editTexts[0].getText().length() - countsize);
                }

            }
            else
            {
                // If the text became shorter than the saved tail, the cursor falls back to the
                // start.
                if(editTexts[0].getText().length()-countsize<0)
                {
                    editTexts[0].setSelection(0);
                }
                else
                {
                    editTexts[0].setSelection(editTexts[0].getText().length() - countsize);
                }
            }
        }
    }
}
