// Stand-in for the cn.woblog downloader's DownloadInfo: only declared as a field type by the code, so it has no members.
package cn.woblog.android.downloader.domain;

public class DownloadInfo {
}
