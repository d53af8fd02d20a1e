package storage

import android.content.Context
import options.StorageOptions

// The backend whose wrapped key is entry "key<index>" of the plugin's preferences.
class IndexedCipherBackend(context: Context, index: Int) :
    ConfiguredCipherBackend(context, StorageOptions("FlutterSecureKeyStorage", "key$index"))
