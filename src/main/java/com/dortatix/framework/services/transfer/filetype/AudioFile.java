package com.dortatix.framework.services.transfer.filetype;

import com.dortatix.framework.services.transfer.Transfer;

/** An audio file offered for transfer. */
public class AudioFile extends MultimediaItem {

    public AudioFile(String id, String title, String path, long size) {
        super(id, title, path, size, Transfer.SupportedTypes.Audio);
    }
}
