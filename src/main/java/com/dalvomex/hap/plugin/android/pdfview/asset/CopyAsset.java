package com.dalvomex.hap.plugin.android.pdfview.asset;

/**
 * In Android, you cannot use the standard Java IO methods to read an asset file.
 * Android assets are zipped up with your application bundle and can only be
 * accessed using {@link android.content.res.AssetManager}.
 * <p>
 * So this class helps us by providing a way to copy the asset file to a
 * destination path.
 */
public interface CopyAsset {
    /**
     * Copy an asset from the current context's app bundle to the limited
     * storage directory.
     *
     * @param assetName The name of the file as it appears in the assets
     *                  directory.
     * @param destPath  The destination path.
     */
    void copy(String assetName, String destPath);

    /**
     * Both methods are called in UI Thread by default.
     */
    interface Listener {
        /**
         * Successfully copied asset from the app bundle.
         *
         * @param assetName The name as it appears in the assets directory.
         * @param destPath  The APPARENTLY copied file. Not that your
         *                  Listener should expect a file from this parameter,
         *                  perform a null check before trusting that the file
         *                  actually exists.
         */
        void success(String assetName, String destPath);

        /**
         * When an exception occurred during the copying of the asset.
         *
         * @param ex The actual exception thrown.
         */
        void failure(Exception ex);
    }
}
