package com.norlafen.clap.findphone

import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.util.DataSource

/** The MediaPlayer data source of a sound bundled in res/raw. */
fun rawSource(id: Int): DataSource =
    DataSource.toDataSource("android.resource://${RuntimeEnvironment.getApplication().packageName}/$id")
