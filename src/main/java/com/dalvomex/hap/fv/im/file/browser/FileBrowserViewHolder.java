/*
 * Renders one row of the file browser list: a name and an icon for each FileManagerItem. Two
 * marker names stand for navigation entries and are drawn as "/" and ".." with folder icons. For
 * other entries, the item's path is checked on disk: directories get a folder icon, and regular
 * files get an icon chosen by file-name suffix. The inherited view is filled from the layout given
 * by getResId before inflate looks up its two children.
 */
package com.dalvomex.hap.fv.im.file.browser;

import android.widget.ImageView;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.netease.nim.uikit.common.adapter.TViewHolder;

import java.io.File;

public class FileBrowserViewHolder extends TViewHolder {
    private FileBrowserAdapter.FileManagerItem fileItem;
    private TextView fileName;
    private ImageView fileImage;

    @Override
    protected int getResId() {
        return R.layout.file_browser_list_item;
    }

    @Override
    protected void inflate() {
        fileImage = (ImageView) view.findViewById(R.id.file_image);
        fileName = (TextView) view.findViewById(R.id.file_name);
    }

    @Override
    protected void refresh(Object item) {
        // The item must be a FileManagerItem; any other type throws ClassCastException here.
        fileItem = (FileBrowserAdapter.FileManagerItem) item;
        File f = new File(fileItem.getPath());
        // "@1": back to root entry, "@2": back to parent entry
        if (fileItem.getName().equals("@1")) {
            fileName.setText("/");
            fileImage.setImageResource(R.mipmap.file_folder);
        } else if (fileItem.getName().equals("@2")) {
            fileName.setText("..");
            fileImage.setImageResource(R.mipmap.file_folder);
        } else {
            fileName.setText(fileItem.getName());
            // A path that is neither a directory nor a regular file, for example one that no
            // longer exists, gets no icon from this method.
            if (f.isDirectory()) {
                fileImage.setImageResource(R.mipmap.file_folder);
            } else if (f.isFile()) {

                // Suffixes are checked in order and are case-sensitive, so "report.PDF" and
                // "photo.jpeg" both fall through to the unknown icon, while "a.xlsx" matches the
                // Excel branch.
                if (fileItem.getName().endsWith(".pdf")) {//PDF文件
                    fileImage.setImageResource(R.mipmap.file_pdf);
                } else if (fileItem.getName().endsWith(".xls") || fileItem.getName().endsWith(".xlsx")) {// EXCEL文件
                    fileImage.setImageResource(R.mipmap.file_excel);
                } else if (fileItem.getName().endsWith(".doc") || fileItem.getName().endsWith(".docx")) {// WORD文件
                    fileImage.setImageResource(R.mipmap.file_word);
                } else if (fileItem.getName().endsWith(".ppt") || fileItem.getName().endsWith(".pptx")) {// PPT文件
                    fileImage.setImageResource(R.mipmap.file_ppt);
                } else if (fileItem.getName().endsWith(".zip") || fileItem.getName().endsWith(".rar")) {// 压缩文件
                    fileImage.setImageResource(R.mipmap.file_zip);
                } else if (fileItem.getName().endsWith(".txt")) {// txt
                    fileImage.setImageResource(R.mipmap.file_txt);
                } else if (fileItem.getName().endsWith(".jpg") || fileItem.getName().endsWith(".png")) {// 图片
                    fileImage.setImageResource(R.mipmap.file_picture);
                } else {
                    fileImage.setImageResource(R.mipmap.file_unknown);
                }
            }
        }
    }

}
