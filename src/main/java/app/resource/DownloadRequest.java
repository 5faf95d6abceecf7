/*
 * Pairs a remote file URL with the local path it should be downloaded to.
 */
package app.resource;

public class DownloadRequest {
    public String url;
    public String path;
}
