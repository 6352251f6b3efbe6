package com.xh.component.base
