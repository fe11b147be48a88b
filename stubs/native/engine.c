/*
 * Stand-in for the game engine's native libraries libsp036_app (OpenGL ES) and libsp036_appVK
 * (Vulkan), which are C++ and not in this repo. BootActivity only loads them; under Robolectric
 * no native activity code runs, so they are empty.
 */
