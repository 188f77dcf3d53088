package com.LanmeLia.alainmall2;

/**
 * The download database of the downloader CommonUseWeb once used; only its type is named (CommonUseWeb's unused field).
 */
interface DBController {
}
