/*
 * Holds the server's skin package list and the ID of the skin to show, and checks them against the
 * files in SkinManager's skin directory. getShowSkin picks the package to apply.
 * getUndownloadedSkins lists the packages that have no matching local file. clearPlugins empties
 * the directory when the server list is empty.
 */
package com.ralsatia.ralsatia.bean;

import android.text.TextUtils;
import android.util.Log;

import com.ralsatia.ralsatia.skin.SkinManager;
import com.ralsatia.ralsatia.network.BaseEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SkinListEntity extends BaseEntity {
    private ArrayList<SkinEntity> packages;
    private String showId;

    private final static String TAG = "SkinListEntity";

    public SkinEntity getShowSkin() {
        // Returns the first package whose ID equals showId; an empty showId, an empty list or no
        // match gives null.
        if (!TextUtils.isEmpty(showId) && packages.size() > 0) {
            for (SkinEntity temp : packages) {
                if (showId.equals(temp.getPackageId())) {
                    Log.e(TAG, temp.getFileName());
                    return temp;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public ArrayList<SkinEntity> getUndownloadedSkins() {
        // Works on a shallow clone so packages itself is untouched. Walking backward lets
        // remove(i) run while packages.get(i) still refers to the same item. A package counts as
        // downloaded when any local file name contains its file name.
        ArrayList<SkinEntity> unDownLoadFile = (ArrayList<SkinEntity>) packages
                .clone();
        if (unDownLoadFile != null && unDownLoadFile.size() > 0) {
            List<String> fileNames = Arrays.asList(SkinManager.getSkinDir()
                    .list());

            for (int i = unDownLoadFile.size() - 1; i >= 0; i--) {
                for (int j = 0; j < fileNames.size(); j++) {
                    if (fileNames.get(j).contains(
                            packages.get(i).getFileName())) {
                        unDownLoadFile.remove(i);
                        break;
                    }
                }
            }

        }
        if (unDownLoadFile.size() > 0) {
            Log.e(TAG, "has unDownLoadFile");
        }
        return unDownLoadFile;
    }

    // 服务器返回的皮肤列表为空时，清除本地的所有皮肤
    public void clearPlugins() {
        if (packages == null || packages.size() <= 0) {
            File[] f = SkinManager.getSkinDir().listFiles();
            for (File file : f) {
                file.delete();
                Log.e(TAG, "clear plugin");
            }
        }
    }

}
