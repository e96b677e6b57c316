package com.uu.uunavi.ui.vo;

import com.uu.uunavi.biz.bo.UserTrackBo;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏界面之间传递的数据
 */
public class MarkDataVo {

    /**
     * The track list of the my-tracks screen, for the track map it opens.
     */
    public static class SaveCollectionData {

        private static List<UserTrackBo> userTracks = new ArrayList<UserTrackBo>();

        // Keeps a copy: the screen may empty its own list afterwards.
        public static synchronized void saveTrackData(List<UserTrackBo> tracks) {
            userTracks = new ArrayList<UserTrackBo>(tracks);
        }

        public static synchronized List<UserTrackBo> getUserTracks() {
            return userTracks;
        }
    }
}
