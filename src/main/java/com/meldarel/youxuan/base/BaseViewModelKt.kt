package com.meldarel.youxuan.base
