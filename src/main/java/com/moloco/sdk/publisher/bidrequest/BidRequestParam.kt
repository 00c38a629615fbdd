/*
 * Builds a Geo from the init response's location, passing each accessor's value to the matching
 * field.
 */
package com.moloco.sdk.publisher.bidrequest

import com.moloco.sdk.SdkInitResponse

internal fun SdkInitResponse.Location.toGeo(): Geo {
    return Geo(
        country = country(),
        region = region(),
        city = city(),
        zip = zip(),
        lat = lat(),
        lon = lon(),
    )
}
