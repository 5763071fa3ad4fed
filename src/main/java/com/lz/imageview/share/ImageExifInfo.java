/*
 * Turns image metadata into display strings for a photo details view. getImageExif adds the
 * formatted file size first, then, for RAW names or when asked for the original, reads metadata
 * from a sibling .thumb.jpg if one exists, and hands the file to getImageExifList. That method and
 * getExifListWithTag walk the metadata-extractor directories, write each tag into a fixed slot so
 * the output order does not depend on directory order, and append the filled slots at the end;
 * getExifInfo turns coded values into localized labels. Every instance method reads string
 * resources through context, so the Context constructor must be used for them.
 */
package com.lz.imageview.share;

import android.content.Context;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.jpeg.JpegDirectory;
import com.lz.EZApplication;
import com.bravilin.R;
import com.bravilin.util.StorageUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ImageExifInfo {
    private Context context;
    public ImageExifInfo(Context context){
        this.context = context;
    }
    /**
     * Leaves context null; only the static getFileSize works with an instance built this way.
     */
    public ImageExifInfo(){

    }

    /**
     * Same as the three-argument form with original false, so only RAW names are redirected, and
     * only to the raw cache directory.
     */
    public void getImageExif(ArrayList<String> exifMessage,File file){
        getImageExif(exifMessage, file, false);
    }

    public void getImageExif(ArrayList<String> exifMessage, File file, boolean original){
        // Size comes from the file as passed, before any redirect, so it reports the original file
        // and not the extracted JPEG.
        double currentSize = file.length();
        exifMessage.add(context.getResources().getString(R.string.filesize) + getFileSize(currentSize));
        // With original true the thumbnail is looked for beside the file in its own folder,
        // whatever the extension; otherwise only RAW names look in the raw cache directory. Either
        // way the name is the text before the first dot plus .thumb.jpg, e.g. IMG_0001.CR2 becomes
        // IMG_0001.thumb.jpg.
        if(original){
            String [] sp = file.getName().split("\\.");
            File cacheFile = new File(file.getParentFile(),sp[0]+".thumb.jpg");
            // When no thumbnail exists the original file's metadata is read.
            if(cacheFile.exists()){
                file = cacheFile;
            }
        }else if(EZApplication.ezShare.isRAW(file.getName())){
            File cacheDir = StorageUtils.getRawCacheDirectory(context);
            String [] sp = file.getName().split("\\.");
            File cacheFile = new File(cacheDir,sp[0]+".thumb.jpg");
            if(cacheFile.exists()){
                file = cacheFile;
            }
        }
        getImageExifList(exifMessage,file);
    }

    /**
     * Appends labelled lines in slot order; only slots 0 to 17 of the 22-slot array are ever
     * written. Slots are overwritten, so when a tag appears in more than one matching directory
     * the last directory read wins. Any exception during the walk, including a non-numeric value
     * reaching getExifInfo, abandons the whole walk, and since appending happens only after the
     * loop, no partial lines are added; Errors are caught by the outer block and only printed.
     */
    public void getImageExifList(ArrayList<String> exifMessage,File file){
        try {
            try {
                String[] exifs = new String[22];
                Metadata metadata = ImageMetadataReader.readMetadata(file);
                for (Directory directory : metadata.getDirectories()) {
                    // Only these three directory types are read; all others are skipped.
                    if (directory instanceof JpegDirectory || directory instanceof ExifSubIFDDirectory || directory instanceof ExifIFD0Directory) {
                        String exifmsg;
                        // getString returns null when a directory lacks the tag, so a slot stays
                        // empty unless some matching directory has the tag.
                        exifmsg = directory.getString(272);
                        if (exifmsg != null) {
                            exifs[0] = context.getResources().getString(R.string.exif_camera_model) + exifmsg;
                        }
                        exifmsg = directory.getString(42036);
                        if (exifmsg != null) {
                            exifs[1] = context.getResources().getString(R.string.exif_lens_model) + exifmsg;
                        }
                        exifmsg = directory.getString(33437);
                        if (exifmsg != null) {
                            // The F prefix is put in front of the value text exactly as the
                            // library returns it, without reformatting.
                            exifs[2] = context.getResources().getString(R.string.exif_fnumber) + "F" + exifmsg;
                        }
                        exifmsg = directory.getString(34855);
                        if (exifmsg != null) {
                            exifs[3] = context.getResources().getString(R.string.exif_iso) + exifmsg;
                        }
                        exifmsg = directory.getString(37386);
                        if (exifmsg != null) {
                            exifs[4] = context.getResources().getString(R.string.exif_focal_length) + exifmsg +" mm";
                        }
                        exifmsg = directory.getString(33434);
                        if (exifmsg != null) {
                            exifs[5] = context.getResources().getString(R.string.exif_exposure_time) + exifmsg + context.getResources().getString(R.string.exif_exposure_sec);
                        }
                        exifmsg = directory.getString(41986);
                        if (exifmsg != null) {
                            // Coded tags go through getExifInfo with their own tag number, since
                            // the same value means different things under different tags.
                            exifs[6] = context.getResources().getString(R.string.exif_exposure_mode) + getExifInfo(exifmsg, 41986);
                        }
                        exifmsg = directory.getString(34850);
                        if (exifmsg != null) {
                            exifs[7] = context.getResources().getString(R.string.exif_orientation) + getExifInfo(exifmsg, 34850);
                        }
                        exifmsg = directory.getString(36867);
                        if (exifmsg != null) {
                            exifs[8] = context.getResources().getString(R.string.exif_datetime) + exifmsg;
                            // One tag fills two slots: the same value is shown under both the
                            // date-time and save-time labels.
                            exifs[9] = context.getResources().getString(R.string.exif_save_time) + exifmsg;
                        }
                        exifmsg = directory.getString(37380);
                        if (exifmsg != null) {
                            exifs[10] = context.getResources().getString(R.string.exif_exposure_bias) + exifmsg;
                        }
                        exifmsg = directory.getString(37383);
                        if (exifmsg != null) {
                            exifs[11] = context.getResources().getString(R.string.exif_metering_mode) + getExifInfo(exifmsg, 37383);
                        }
                        exifmsg = directory.getString(41987);
                        if (exifmsg != null) {
                            exifs[12] = context.getResources().getString(R.string.exif_white_balance) + getExifInfo(exifmsg, 41987);
                        }
                        exifmsg = directory.getString(37385);
                        if (exifmsg != null) {
                            exifs[13] = context.getResources().getString(R.string.exif_flash) + getExifInfo(exifmsg, 37385);
                        }
                        exifmsg = directory.getString(41992);
                        if (exifmsg != null) {
                            exifs[14] = context.getResources().getString(R.string.exif_contrast) + exifmsg;
                        }
                        exifmsg = directory.getString(41993);
                        if (exifmsg != null) {
                            exifs[15] = context.getResources().getString(R.string.exif_saturation) + exifmsg;
                        }
                        exifmsg = directory.getString(41994);
                        if (exifmsg != null) {
                            exifs[16] = context.getResources().getString(R.string.exif_sharpness) + exifmsg;
                        }
                        // size is reset for each directory, so the prefix from tag 3 appears only
                        // if tag 1 is found in the same directory, and tag 3 alone adds no line.
                        // Example: tag 3 "3000" and tag 1 "4000" give the photo-size label
                        // followed by "3000 * 4000".
                        String size = "";
                        exifmsg = directory.getString(3);
                        if (exifmsg != null) {
                            size = size + exifmsg + " * ";
                        }
                        exifmsg = directory.getString(1);
                        if (exifmsg != null) {
                            exifs[17] = context.getResources().getString(R.string.exif_photo_size) + size + exifmsg;
                        }
                    }
                }
                // Slot order, not the order tags were found, decides the output order.
                for(int i =0;i<exifs.length;i++){
                    if(exifs[i]!=null){
                        exifMessage.add(exifs[i]);
                    }
                }

            }catch (Exception e) {

            }
        }catch(Error e){
            // Errors reach only this outer catch, which prints them; exifMessage then holds just
            // what getImageExif added before.
            e.printStackTrace();
        }



    }

    /**
     * Builds at most four ExifItems: camera model, lens model, one combined item under the
     * major_factor label, and date-time, each value trimmed. Unlike getImageExifList it skips
     * JpegDirectory. Only the camera, lens and date-time items set a tag; the combined item keeps
     * the default tag 0. An exception anywhere leaves exifMessage untouched, since items are
     * appended only after the loop.
     */
    public void getExifListWithTag(ArrayList<ExifItem> exifMessage,File file){
        try {
            ExifItem[] exifs = new ExifItem[4];
            Metadata metadata = ImageMetadataReader.readMetadata(file);
            for (Directory directory : metadata.getDirectories()) {
                if (directory instanceof ExifSubIFDDirectory || directory instanceof ExifIFD0Directory) {
                    String exifmsg;
                    exifmsg = directory.getString(272);
                    if (exifmsg != null) {
                        ExifItem exifItem = new ExifItem();
                        exifItem.setTag(272);
                        exifItem.setName(context.getResources().getString(R.string.exif_camera_model));
                        exifItem.setValue(exifmsg.trim());
                        exifs[0] = exifItem;
                    }
                    exifmsg = directory.getString(42036);
                    if (exifmsg != null) {
                        ExifItem exifItem = new ExifItem();
                        exifItem.setTag(42036);
                        exifItem.setName(context.getResources().getString(R.string.exif_lens_model));
                        exifItem.setValue(exifmsg.trim());
                        exifs[1] = exifItem;
                    }
                    // Slot 2 accumulates: ISO starts a new item, then aperture, exposure time and
                    // focal length are appended, each preceded by the exif_spacing string when the
                    // slot already holds an item. Example, values "200", "2.8", "1/125" and "50":
                    // "ISO200", spacing, "F2.8", spacing, "1/125", spacing, "50mm".
                    exifmsg = directory.getString(34855);
                    if (exifmsg != null) {
                        ExifItem exifItem = new ExifItem();
                        exifItem.setName(context.getResources().getString(R.string.major_factor));
                        exifItem.setValue("ISO" + exifmsg.trim());
                        exifs[2] = exifItem;
                    }
                    exifmsg = directory.getString(33437);
                    if (exifmsg != null) {
                        // Without an existing item a fresh one starts from the empty default
                        // value, so the first appended part gets no leading spacing.
                        ExifItem exifItem = null;
                        if (exifs[2] != null) {
                            exifItem = exifs[2];
                            exifItem.setValue(exifItem.getValue() + context.getResources().getString(R.string.exif_spacing));
                        } else {
                            exifItem = new ExifItem();
                            exifItem.setName(context.getResources().getString(R.string.major_factor));
                        }
                        exifItem.setValue(exifItem.getValue() + ("F" + exifmsg.trim()));
                        // Slot 2 persists across directories, so a value found in a later
                        // directory is appended after earlier ones, while an ISO found later
                        // starts the item over.
                        exifs[2] = exifItem;
                    }
                    exifmsg = directory.getString(33434);
                    if (exifmsg != null) {
                        ExifItem exifItem = null;
                        if (exifs[2] != null) {
                            exifItem = exifs[2];
                            exifItem.setValue(exifItem.getValue() + context.getResources().getString(R.string.exif_spacing));
                        } else {
                            exifItem = new ExifItem();
                            exifItem.setName(context.getResources().getString(R.string.major_factor));
                        }
                        exifItem.setValue(exifItem.getValue() + exifmsg.trim());
                        exifs[2] = exifItem;
                    }
                    exifmsg = directory.getString(37386);
                    if (exifmsg != null) {
                        ExifItem exifItem = null;
                        if (exifs[2] != null) {
                            exifItem = exifs[2];
                            exifItem.setValue(exifItem.getValue() + context.getResources().getString(R.string.exif_spacing));
                        } else {
                            exifItem = new ExifItem();
                            exifItem.setName(context.getResources().getString(R.string.major_factor));
                        }
                        exifItem.setValue(exifItem.getValue() + (exifmsg.trim() + "mm"));
                        exifs[2] = exifItem;
                    }
                    // Slot 3 is written from whichever matching directory has this tag last.
                    exifmsg = directory.getString(36867);
                    if (exifmsg != null) {
                        ExifItem exifItem = new ExifItem();
                        exifItem.setTag(36867);
                        exifItem.setName(context.getResources().getString(R.string.exif_datetime));
                        exifItem.setValue(exifmsg.trim());
                        exifs[3] = exifItem;
                    }
                }
            }
            // Items are appended in slot order: camera, lens, combined line, date-time.
            for(int i =0;i<exifs.length;i++){
                if(exifs[i]!=null){
                    exifMessage.add(exifs[i]);
                }
            }

        }catch (Exception e) {

        }
    }


    /**
     * Returns the localized label for a coded value under the given tag. Each case is the numeric
     * value and branches on exiftype, since one number means different things under different
     * tags. Unmatched pairs give the unknow string in some cases and an empty string in others:
     * value 1 under a tag not listed returns "", value 0 under 34850 returns unknow.
     * Integer.valueOf throws NumberFormatException on non-numeric text, which the callers' catch
     * turns into an empty result.
     */
    private String getExifInfo(String modelnum, int exiftype) {
        String modelmsg = "";
        switch (Integer.valueOf(modelnum)) {
            case 0:
                if (exiftype == 37385) {
                    modelmsg = context.getResources().getString(R.string.exif_flash_0);
                } else if (exiftype == 41987) {
                    modelmsg = context.getResources().getString(R.string.exif_white_balance_0);
                } else if (exiftype == 41986) {
                    modelmsg = context.getResources().getString(R.string.exif_exposure_mode_0);
                } else {
                    modelmsg = context.getResources().getString(R.string.unknow);
                }
                break;
            case 1:
                if (exiftype == 34850) {
                    modelmsg = context.getResources().getString(R.string.exif_exposure_program_1);
                } else if (exiftype == 37383) {
                    modelmsg = context.getResources().getString(R.string.exif_metering_mode_1);
                } else if (exiftype == 37385) {
                    modelmsg = context.getResources().getString(R.string.exif_flash_1);
                } else if (exiftype == 41987) {
                    modelmsg = context.getResources().getString(R.string.exif_white_balance_1);
                } else if (exiftype == 41986) {
                    modelmsg = context.getResources().getString(R.string.exif_exposure_mode_1);
                }
                break;
            // For tag 41987 every value from 1 to 9 maps to the same white_balance_1 string, and
            // for tag 41986 every value from 2 to 7 maps to exposure_mode_0.
            case 2:
                if (exiftype == 34850) {
                    modelmsg = context.getResources().getString(R.string.exif_exposure_program_2);
                } else if (exiftype == 37383) {
                    modelmsg = context.getResources().getString(R.string.exif_metering_mode_2);
                } else if (exiftype == 37385) {
                    modelmsg = context.getResources().getString(R.string.exif_flash_2);
                } else if (exiftype == 41987) {
                    modelmsg = context.getResources().getString(R.string.exif_white_balance_1);
                } else if (exiftype == 41986) {
                    modelmsg = context.getResources().getString(R.string.exif_exposure_mode_0);
                }
                break;
            case 3:
                if (exiftype == 34850) {
                    modelmsg = context.getResources().getString(R.string.exif_exposure_program_3);
                } else if (exiftype == 37383) {
                    modelmsg = context.getResources().getString(R.string.exif_metering_mode_3);
                } else if (exiftype == 37385) {
                    modelmsg = context.getResources().getString(R.string.exif_flash_3);
                } else if (exiftype == 41987) {
                    modelmsg = context.getResources().getString(R.string.exif_white_balance_1);
                } else if (exiftype == 41986) {
                    modelmsg = context.getResources().getString(R.string.exif_exposure_mode_0);
                }
                break;
            case 4:
                if (exiftype == 34850) {
                    modelmsg = context.getResources().getString(R.string.exif_exposure_program_4);
                } else if (exiftype == 37383) {
                    modelmsg = context.getResources().getString(R.string.exif_metering_mode_4);
                } else if (exiftype == 37385) {
                    modelmsg = context.getResources().getString(R.string.exif_flash_4);
                } else if (exiftype == 41987) {
                    modelmsg = context.getResources().getString(R.string.exif_white_balance_1);
                } else if (exiftype == 41986) {
                    modelmsg = context.getResources().getString(R.string.exif_exposure_mode_0);
                }
                break;
            case 5:
                if (exiftype == 34850) {
                    modelmsg = context.getResources().getString(R.string.exif_exposure_program_5);
                } else if (exiftype == 37383) {
                    modelmsg = context.getResources().getString(R.string.exif_metering_mode_5);
                } else if (exiftype == 37385) {
                    modelmsg = context.getResources().getString(R.string.exif_flash_5);
                } else if (exiftype == 41987) {
                    modelmsg = context.getResources().getString(R.string.exif_white_balance_1);
                } else if (exiftype == 41986) {
                    modelmsg = context.getResources().getString(R.string.exif_exposure_mode_0);
                }
                break;
            case 6:
                if (exiftype == 34850) {
                    modelmsg = context.getResources().getString(R.string.exif_exposure_program_6);
                } else if (exiftype == 37383) {
                    modelmsg = context.getResources().getString(R.string.exif_metering_mode_6);
                } else if (exiftype == 37385) {
                    modelmsg = context.getResources().getString(R.string.exif_flash_6);
                } else if (exiftype == 41987) {
                    modelmsg = context.getResources().getString(R.string.exif_white_balance_1);
                } else if (exiftype == 41986) {
                    modelmsg = context.getResources().getString(R.string.exif_exposure_mode_0);
                }
                break;
            // From 7 on, the metering and flash tags have no branch of their own and fall to
            // unknow.
            case 7:
                if (exiftype == 34850) {
                    modelmsg = context.getResources().getString(R.string.exif_exposure_program_7);
                } else if (exiftype == 41987) {
                    modelmsg = context.getResources().getString(R.string.exif_white_balance_1);
                } else if (exiftype == 41986) {
                    modelmsg = context.getResources().getString(R.string.exif_exposure_mode_0);
                } else {
                    modelmsg = context.getResources().getString(R.string.unknow);
                }
                break;
            case 8:
                if (exiftype == 34850) {
                    modelmsg = context.getResources().getString(R.string.exif_exposure_program_8);
                } else if (exiftype == 41987) {
                    modelmsg = context.getResources().getString(R.string.exif_white_balance_1);
                } else {
                    modelmsg = context.getResources().getString(R.string.unknow);
                }
                break;
            case 9:
                if (exiftype == 41987) {
                    modelmsg = context.getResources().getString(R.string.exif_white_balance_1);
                } else {
                    modelmsg = context.getResources().getString(R.string.unknow);
                }
                break;
            // 16 is the only value above 9 with a branch, and only for tag 37385; every other tag,
            // and every other value, ends in unknow.
            case 16:
                if (exiftype == 37385) {
                    modelmsg = context.getResources().getString(R.string.exif_flash_16);
                } else {
                    modelmsg = context.getResources().getString(R.string.unknow);
                }
                break;
            default:
                modelmsg = context.getResources().getString(R.string.unknow);
                break;
        }
        return modelmsg;
    }

    /**
     * Formats a byte count with two decimals. Thresholds step by 1000 while divisors are powers of
     * 1024: 1000 bytes prints as 0.98KB and 1,500,000 as 1.43MB; below 1000 the raw double is
     * printed, e.g. 512.0B. DecimalFormat follows the default locale, so the decimal separator can
     * be a comma.
     */
    public static String getFileSize(double currentSize){
        String filesize = "";
        DecimalFormat df = new DecimalFormat("#0.00");
        if(currentSize<1000){
            filesize = currentSize+"B";
        }else if(currentSize<1024*1000){
            filesize = df.format(currentSize/1024)+"KB";
        }else if(currentSize<1024*1024*1000){
            filesize = df.format(currentSize/(1024*1024))+"MB";
        }else{
            filesize = df.format(currentSize/(1024*1024*1024))+"GB";
        }
        return filesize;
    }

    /**
     * One labelled metadata line with the tag it came from; name and value start as empty strings
     * so the appends in getExifListWithTag never start from null, and tag stays 0 unless set.
     */
    public static class ExifItem{

        private String name = "";
        private int tag;
        private String value ="";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        public String getValue() {
            return value;
        }

        /**
         * Callers in getExifListWithTag read the current value and write back an extended one, so
         * this replaces the whole text each time.
         */
        public void setValue(String value) {
            this.value = value;
        }
    }
}
