package unnamed;

/**
 * Marks the service that owns the playback session and its notification.
 */
public interface PlayerService {
}
