// Stand-in for the Firebase library's registrar: only its tag-value helper.
package com.google.firebase

object FirebaseCommonRegistrar {
    // Spaces and slashes become underscores, so the value is safe in a tag.
    fun safeValue(value: String) = value.replace(' ', '_').replace('/', '_')
}
