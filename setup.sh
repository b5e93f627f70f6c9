#!/usr/bin/env bash
# Installs Debian's aapt (with aapt2) and android-framework-res, which the build uses to make R.
set -e
if ! command -v aapt2 >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  apt-get install -y -qq aapt android-framework-res
fi
