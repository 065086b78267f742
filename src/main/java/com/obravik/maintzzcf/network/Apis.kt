package com.obravik.maintzzcf.network

/**
 * The multi-file upload reaches Api under this second name.
 */
typealias Apis = Api
