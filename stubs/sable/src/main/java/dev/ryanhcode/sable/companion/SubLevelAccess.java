// Stand-in for Sable's SubLevelAccess (see README).
package dev.ryanhcode.sable.companion;

import java.util.UUID;

public interface SubLevelAccess {
    UUID getUniqueId();
}
