package com.dalrivio.camera.bean

import com.dalrivio.common.download.BaseDownload

/**
 * A filter of a category, downloaded from its file.
 */
class FilterInfo(val sort: Sort, val networkData: NetworkData) : BaseDownload(networkData.file)
