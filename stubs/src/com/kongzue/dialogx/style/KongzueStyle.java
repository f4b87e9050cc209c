// Stand-in for DialogX's Kongzue style (com.kongzue.dialogx.style:DialogXKongzueStyle, not
// served; DialogX itself is): the global dialog style the app customises. It draws as DialogX's
// built-in MaterialStyle, with the app's own overrides on top.
package com.kongzue.dialogx.style;

public class KongzueStyle extends MaterialStyle {
}
