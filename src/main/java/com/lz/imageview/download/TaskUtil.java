/*
 * Groups download tasks from a FileService by each task's target directory, keeping groups in the
 * order their directory first appears. getDownloadingList rebuilds the dirs field while grouping,
 * so getDownloadingDir, called afterwards, returns directories whose index i matches group i of
 * the latest call.
 */
package com.lz.imageview.download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskUtil {
    /**
     * Parallel to the groups last returned; replaced by a new list on each grouping call.
     */
    ArrayList<File> dirs;

    public List<List<DownloadTask>> getDownloadingList(FileService fileService, boolean downloading) {
        List<DownloadTask> downloadTasks;
        List<List<DownloadTask>> children = new ArrayList<>();
        // With no service the dirs field keeps whatever an earlier call left in it.
        if(fileService==null)
            return children;
        if(downloading){
            downloadTasks = fileService.getDownloadingTasks();
        }else{
            downloadTasks = fileService.getFinishedTasks();
        }
        List<List<DownloadTask>> parent = new ArrayList<List<DownloadTask>>();
        dirs = new ArrayList<File>();
        for (int i = 0;i<downloadTasks.size();i++){
            DownloadTask item = downloadTasks.get(i);
            // indexOf compares with File.equals, which compares path names, so two spellings of
            // one directory form separate groups. Example: tasks in A, B, A give dirs [A, B] and
            // groups [[t1, t3], [t2]].
            int index = dirs.indexOf(item.getFiledir());
            if(index==-1){
                dirs.add(item.getFiledir());
                List<DownloadTask> group = new ArrayList<DownloadTask>();
                group.add(item);
                parent.add(group);
            }else{
                parent.get(index).add(item);
            }
        }
        return parent;
    }


    /**
     * Empty before the first grouping; afterwards the same list object that the next grouping call
     * replaces.
     */
    public ArrayList<File> getDownloadingDir() {
        if(dirs==null)
            return new ArrayList<File>();
        return dirs;
    }

}
