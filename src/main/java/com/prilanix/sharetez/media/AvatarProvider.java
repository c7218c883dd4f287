/*
 * Maps a stored avatar index to its drawable resource, building a fresh twelve-entry list on each
 * call.
 */
package com.prilanix.sharetez.media;

import com.prilanix.sharetez.R;

import java.util.ArrayList;

public class AvatarProvider {

    public static Integer getAvatarResId(int index) {

        ArrayList<Integer> avatarIds = new ArrayList<>();
        avatarIds.add(R.drawable.avatar_0);
        avatarIds.add(R.drawable.avatar_1);
        avatarIds.add(R.drawable.avatar_2);
        avatarIds.add(R.drawable.avatar_3);
        avatarIds.add(R.drawable.avatar_4);
        avatarIds.add(R.drawable.avatar_5);
        avatarIds.add(R.drawable.avatar_6);
        avatarIds.add(R.drawable.avatar_7);
        avatarIds.add(R.drawable.avatar_8);
        avatarIds.add(R.drawable.avatar_9);
        avatarIds.add(R.drawable.avatar_10);
        avatarIds.add(R.drawable.avatar_11);

        // Index i gives avatar_i, so 5 gives avatar_5; any value outside 0 to 11 throws
        // IndexOutOfBoundsException.
        return avatarIds.get(index);
    }
}
