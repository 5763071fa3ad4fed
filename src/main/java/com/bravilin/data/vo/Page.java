/*
 * Holds one page's layout: numeric type, style and animation codes, footer and background strings,
 * and lists of picture, shape and paragraph items. JsonToObject fills the scalar fields and
 * appends parsed items to the lists. getCopy builds a deep copy whose picture and paragraph items
 * point back at the copy. The attached views and the thumbnail file name are transient, so Java
 * serialization drops them. The thumbnail image itself is a file in the ImageLoader disk cache,
 * written and replaced by setThubnail.
 */
package com.bravilin.data.vo;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.data.magazine.ParagraphData;
import com.bravilin.data.magazine.PictureData;
import com.bravilin.data.magazine.ShapeData;
import com.bravilin.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Page extends BaseObject<Page> implements Serializable {

    private static final transient long serialVersionUID = -8088713347458692013L;
    /**
     * View that shows this page; transient, so it is null after deserialization and has to be set
     * again.
     */
    private transient View view;
    private transient View contentView;
    private String name;
    private int index;
    private int pagetype;
    private int pagestyle;
    private String footfg;
    private String footbg;
    private String tumo;
    private int animation;
    private String bgcolor;
    private String bgimage;
    /**
     * Disk-cache key written by setThubnail; transient, so a deserialized page has no thumbnail
     * name.
     */
    private transient String thumbnail;
    /**
     * The lists start empty so JsonToObject can append without null checks; the setters replace
     * the list objects themselves.
     */
    private List<PictureData> picture = new ArrayList<PictureData>();
    private List<ShapeData> shape = new ArrayList<ShapeData>();
    private List<ParagraphData> paragraph = new ArrayList<ParagraphData>();

    public View getView() {
        return view;
    }

    public void setView(View shown) {
        this.view = shown;
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 页面类型
     */
    public int getPagetype() {
        return pagetype;
    }

    public void setPagetype(int pagetype) {
        this.pagetype = pagetype;
    }

    /**
     * 页面样式
     */
    public int getPagestyle() {
        return pagestyle;
    }

    public void setPagestyle(int pagestyle) {
        this.pagestyle = pagestyle;
    }

    /**
     * 页脚字体颜色
     */
    public String getFootfg() {
        return footfg;
    }

    public void setFootfg(String footfg) {
        this.footfg = footfg;
    }

    /**
     * 页脚背景
     */
    public String getFootbg() {
        return footbg;
    }

    public void setFootbg(String footbg) {
        this.footbg = footbg;
    }

    public String getTumo() {
        return tumo;
    }

    public void setTumo(String tumo) {
        this.tumo = tumo;
    }

    /**
     * 动画效果
     */
    public int getAnimation() {
        return animation;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }

    /**
     * 背景颜色
     */
    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    /**
     * 背景图片
     */
    public String getBgimage() {
        return bgimage;
    }

    public void setBgimage(String bgimage) {
        this.bgimage = bgimage;
    }

    /**
     * 缩略图
     */
    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * 页码
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<PictureData> getPicture() {
        return picture;
    }

    /**
     * Adopts the given list object rather than copying it, and points each item's page field at
     * page, which getCopy passes as the new copy rather than this. The list must not be null
     * because it is iterated.
     */
    public void setPicture(List<PictureData> picture, Page page) {
        this.picture = picture;
        for (PictureData picData : picture) {
            picData.page = page;
        }
    }

    public List<ShapeData> getShape() {
        return shape;
    }

    /**
     * Unlike the picture and paragraph setters, this gives shape items no page back-reference.
     */
    public void setShape(List<ShapeData> shape) {
        this.shape = shape;
    }

    public List<ParagraphData> getParagraph() {
        return paragraph;
    }

    /**
     * Same adoption rule as setPicture: the list is kept as given and each paragraph's page field
     * is set to page.
     */
    public void setParagraph(List<ParagraphData> paragraph, Page page) {
        this.paragraph = paragraph;
        for (ParagraphData paraData : paragraph) {
            paraData.page = page;
        }
    }

    /**
     * Removes the previous thumbnail entry, then saves bit in the ImageLoader disk cache under the
     * current time in milliseconds plus ".jpg" and records that key. If saving throws, the error
     * is logged and thumbnail keeps its previous value.
     */
    public void setThubnail(Bitmap bit) {
        try {
            deleteOld(getThumbnail());
            String fileName = System.currentTimeMillis() + ".jpg";
            ImageLoader.getInstance().getDiskCache().save(fileName, bit);
            thumbnail = fileName;
        } catch (Exception e) {
            LogUtils.e(null, "save bitmap failed", e);
        }
    }

    /**
     * Removes a disk-cache entry only when the cache returns one for that key; any exception is
     * swallowed so setThubnail carries on to the save.
     */
    private void deleteOld(String abPath) {
        try {
            if (ImageLoader.getInstance().getDiskCache().get(abPath) != null) {
                ImageLoader.getInstance().getDiskCache().remove(abPath);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the scalar fields with defaults of 0 or empty string, then builds picture, paragraph
     * and shape items with each type's own JsonToObject. name, index and thumbnail are not read
     * from JSON. Items are appended to the current lists, so calling this twice on one page
     * doubles them.
     */
    @Override
    public Page JsonToObject(JSONObject json) throws Exception {
        // base info
        pagetype = optInt(json, "pagetype", 0);
        pagestyle = optInt(json, "pagestyle", 0);
        footfg = optString(json, "footfg", "");
        footbg = optString(json, "footbg", "");
        tumo = optString(json, "tumo", "");
        animation = optInt(json, "animation", 0);
        bgcolor = optString(json, "bgcolor", "");
        bgimage = optString(json, "bgimage", "");

        // pictures
        {
            // org.json's getJSONArray throws when the key is missing or not an array, so all three
            // array keys are required and the exception propagates out of JsonToObject.
            JSONArray pictureArray = json.getJSONArray("picture");
            if (pictureArray != null && pictureArray.length() > 0) {
                for (int i = 0; i < pictureArray.length(); i++) {
                    picture.add(new PictureData().JsonToObject(pictureArray.getJSONObject(i)));
                }
            }
        }

        // paragraphs
        {
            JSONArray paragArray = json.getJSONArray("paragraph");
            if (paragArray != null && paragArray.length() > 0) {
                for (int i = 0; i < paragArray.length(); i++) {
                    paragraph.add(new ParagraphData().JsonToObject(paragArray.getJSONObject(i)));
                }
            }
        }

        // shapes
        {
            JSONArray shapeArray = json.getJSONArray("shape");
            if (shapeArray != null && shapeArray.length() > 0) {
                for (int i = 0; i < shapeArray.length(); i++) {
                    shape.add(new ShapeData().JsonToObject(shapeArray.getJSONObject(i)));
                }
            }
        }

        return this;
    }

    /**
     * Deep copy: scalar fields go through the setters, and every child item is copied by its own
     * getCopy into a fresh list. Views are not copied, and the thumbnail key is shared, so both
     * pages refer to the same cache file.
     */
    public Page getCopy() {
        Page tempPage = new Page();
        tempPage.setName(getName());
        tempPage.setThumbnail(getThumbnail());
        tempPage.setFootbg(getFootbg());
        tempPage.setAnimation(getAnimation());
        tempPage.setBgcolor(getBgcolor());
        tempPage.setBgimage(getBgimage());
        tempPage.setFootfg(getFootfg());
        tempPage.setIndex(getIndex());
        tempPage.setPagestyle(getPagestyle());
        tempPage.setPagetype(getPagetype());
        tempPage.setTumo(getTumo());
        // The lists can be null only after a setter stored null; in that case the copy keeps its
        // own empty list.
        if (picture != null) {
            List<PictureData> tempList = new ArrayList<PictureData>();
            for (int i = 0; i < picture.size(); i++) {
                tempList.add(picture.get(i).getCopy());
            }
            // Passing tempPage makes the copied pictures belong to the copy, not to this page.
            tempPage.setPicture(tempList, tempPage);
        }
        if (paragraph != null) {
            List<ParagraphData> tempList = new ArrayList<ParagraphData>();
            for (int i = 0; i < paragraph.size(); i++) {
                tempList.add(paragraph.get(i).getCopy());
            }
            tempPage.setParagraph(tempList, tempPage);
        }
        if (shape != null) {
            List<ShapeData> tempList = new ArrayList<ShapeData>();
            for (int i = 0; i < shape.size(); i++) {
                tempList.add(shape.get(i).getCopy());
            }
            tempPage.setShape(tempList);
        }
        return tempPage;
    }

}
