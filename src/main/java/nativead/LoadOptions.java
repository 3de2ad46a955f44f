/*
 * Mutable native-ad load settings whose defaults are a maxCount of 1, a tableIndex of -1 and every
 * flag off; the copy constructor copies all seven fields and shares the MediaOptions reference
 * rather than cloning it.
 */
package nativead;

import media.MediaOptions;

public final class LoadOptions {
    public boolean autoSwap = false;
    public boolean hasCustomSize = false;
    public boolean stickyFlag = false;
    public int tableCount = 0;
    public int tableIndex = -1;
    public MediaOptions mediaContent;
    public int maxCount = 1;

    public LoadOptions() {}

    public LoadOptions(final LoadOptions loadOptions) {
        this.autoSwap = loadOptions.autoSwap;
        this.tableIndex = loadOptions.tableIndex;
        this.tableCount = loadOptions.tableCount;
        this.hasCustomSize = loadOptions.hasCustomSize;
        this.maxCount = loadOptions.maxCount;
        this.mediaContent = loadOptions.mediaContent;
        this.stickyFlag = loadOptions.stickyFlag;
    }

}
