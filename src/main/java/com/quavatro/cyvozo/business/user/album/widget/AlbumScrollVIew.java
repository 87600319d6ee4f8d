package com.quavatro.cyvozo.business.user.album.widget;

public class AlbumScrollVIew {
}
