package com.dorromex.jzfw.ui.mine
