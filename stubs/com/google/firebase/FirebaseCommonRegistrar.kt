// Stand-in for the Firebase library's registrar: only its obfuscated tag-value helper.
package com.google.firebase

object FirebaseCommonRegistrar {
    // Spaces and slashes become underscores, so the value is safe in a tag.
    fun a(value: String) = value.replace(' ', '_').replace('/', '_')
}
