package com.dalrivio.veflow.bean.data
