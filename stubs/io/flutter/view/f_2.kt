// Stand-in for the Flutter engine's accessibility bridge (obfuscated f_2); only passed around.
package io.flutter.view

class f_2
