package com.meldarel.youxuan.model.api
