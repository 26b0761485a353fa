PlatformConfig = {
    ditch_name = "gaon",
}
