/*
 * Lets the user pick one of several accounts returned by a login response and completes login as
 * that account. The login result arrives as JSON in the "userListData" extra, is parsed in
 * initData and handed to the adapter. A row tap reaches onUserSelected, which asks the view model
 * to select that user. The view model's choiceEvent observer then stores the chosen account's info
 * and token, announces it over EventBus and closes with RESULT_OK.
 */
package com.cylario.android.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylario.android.R
import com.cylario.android.adapter.UserListAdapter
import com.cylario.android.bean.GetUserInfo
import com.cylario.android.bean.ResultForLogin
import com.cylario.android.bean.ResultForUserInfo
import com.cylario.android.vm.LoginUserListVm
import com.google.gson.Gson
import com.kongzue.dialogx.dialogs.TipDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import org.greenrobot.eventbus.EventBus
import app.util.UserManager

class LoginUserListActivity : BaseActivity(), UserListAdapter.UserSelectListener {
    private var viewModel: LoginUserListVm? = null
    private var adapter : UserListAdapter? = null

    override fun initData() {
        val loginInfo = intent.getStringExtra("userListData")
        // Gson parses the whole login result, and every entry of its data list is copied into the
        // list given to the adapter.
        val data:ResultForLogin = Gson().fromJson(loginInfo, ResultForLogin::class.java)
        val userList = ArrayList<ResultForLogin.DataBean>()
        for (user in data.data) {
            userList.add(user)
        }
        adapter?.addItems(userList)
    }

    override fun initViews() {
        (findViewCached(R.id.img_close) as ImageView).setImageResource(R.mipmap.back)
        adapter = UserListAdapter(this)
        // The activity is the adapter's listener, so row selections come back through
        // onUserSelected.
        adapter?.listener = this
        (findViewCached(R.id.recycler) as RecyclerView).layoutManager = LinearLayoutManager(this)
        (findViewCached(R.id.recycler) as RecyclerView).adapter = adapter
        (findViewCached(R.id.lin_close2) as LinearLayout).setOnClickListener(this)
        viewModel = ViewModelProvider(this)[LoginUserListVm::class.java]
        viewModel?.let { vm ->
            vm.choiceEvent?.observe(this, Observer { data ->
                if (data != null && data.code == 200001){
                    val gson = Gson()
                    // Serializing the first entry and parsing it back converts it into the
                    // ResultForUserInfo.DataBean type, with fields matched by their JSON names.
                    val userInfo: ResultForUserInfo.DataBean = gson.fromJson(gson.toJson(data.data[0]), ResultForUserInfo.DataBean::class.java)
                    UserManager.saveUserInfo(this, userInfo)
                    // A missing token is saved as an empty string.
                    UserManager.saveToken(this, data.data[0]?.token ?: "")
                    EventBus.getDefault().post(GetUserInfo())
                    val intent = Intent()
                    // RESULT_OK tells the activity that started this one that the login finished.
                    setResult(RESULT_OK, intent)
                    finish()
                }else{
                    TipDialog.show("登录失败")
                }
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_user_list
    }

    override fun doClickAction(view: View?) {
        when (view?.id) {
            R.id.lin_close2 -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onUserSelected(user: ResultForLogin.DataBean) {
        WaitDialog.show("请稍后")
        // Sends the row's id and choice_user_code to the view model; its answer comes back through
        // the choiceEvent observer registered in initViews.
        viewModel?.selectUser(user.id.toString() ?: "", user.choice_user_code ?: "")
    }
}
