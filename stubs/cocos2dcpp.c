/* Stand-in for libcocos2dcpp, the cocos2d-x engine and game native library that GameActivity
   loads; it holds no engine (no native method of it is called from Java). */

/* JNI_OnLoad(JavaVM *, void *): answers JNI_VERSION_1_4 (0x00010004), the version it needs. */
int JNI_OnLoad(void *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return 0x00010004;
}
