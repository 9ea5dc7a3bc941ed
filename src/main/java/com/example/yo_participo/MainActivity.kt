/*
 * Android activity that hosts Flutter content, adding nothing to FlutterActivity's behavior.
 */
package com.example.yo_participo

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity()
