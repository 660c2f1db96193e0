package com.teldalio.pulse.model;

import com.teldalio.pulse.ypylibs.model.AbstractModel;

/**
 * A playlist of music tracks and videos (they name it in playlist_ids).
 */
public class PlaylistModel extends AbstractModel {
}
