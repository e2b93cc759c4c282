/*
 * Lets the user edit the source name and source URL of one spot image and send the spot's images
 * to the server. The spot comes in as a JSON string extra and the image as an index into its
 * spotImages array; both text fields start with that image's current values. The action bar's
 * confirm button calls save, which needs at least one non-blank field and asks for confirmation.
 * It then writes both fields into the image node, sends the spot id with the whole spotImages
 * array through SpotRequester.ImageModification, and on success broadcasts the updated spot and
 * closes.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import org.apache.commons.lang3.StringUtils;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.UUID;

public class InputImageSourceActivity extends BaseActivity{
    
    private ObjectNode mNodeSpot, mNodeImage;
    private int imageIdx;
    
    private EditText mEditSourceName, mEditUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_input_image_source);
        
        setActionBar();
        
        Intent intent = getIntent();
        String jsonSpot = intent.getStringExtra("jsonSpot");
        imageIdx = intent.getIntExtra("imageIdx", -1);
        
        this.mNodeSpot = (ObjectNode)JsonUtils.stringToJsonNode(jsonSpot);
        JsonNode nodeSpotImages = mNodeSpot.get("spotImages");
        // mNodeImage is the same node held inside mNodeSpot's array, so editing it later also
        // changes the spotImages array that is sent.
        this.mNodeImage = (ObjectNode)nodeSpotImages.get(imageIdx);
        
        // path(...).asText() yields an empty string for a missing field, so the editors start
        // blank rather than showing "null".
        String sourceName = mNodeImage.path("sourceName").asText();
        String source = mNodeImage.path("source").asText();
        
        mEditSourceName = (EditText)findViewById(R.id.edit_source_name);
        mEditUrl = (EditText)findViewById(R.id.edit_url);
        
        mEditSourceName.setText(sourceName);
        mEditUrl.setText(source);
    }
    
    private void setActionBar(){

        WishBeenDefaultActionBar topActionBar = setDefaultTopActionBar(false);
        topActionBar.showLeftBackBtn();
        topActionBar.showTitle(R.string.title_input_image_source);
        topActionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.enableKey())return;

                save();
            }
        });
    }
    
    private void save(){
        // Saving is refused only when both trimmed fields are empty; for example, a name of "  "
        // and an empty URL shows message_060, while a URL alone is enough.
        if(StringUtils.isEmpty(mEditSourceName.getText().toString().trim()) && StringUtils.isEmpty(mEditUrl.getText().toString().trim())){
            dialogs.showSimpleDialog(R.string.message_060);
        }else {

            dialogs.showConfirmDialog(R.string.message_059, new OnDialogBtnClickListener() {
                @Override
                public void onClick() {
                    
                    ArrayNode nodeIamges = (ArrayNode)mNodeSpot.get("spotImages");
                    
                    // The stored values are the untrimmed text.
                    mNodeImage.put("sourceName", mEditSourceName.getText().toString());
                    mNodeImage.put("source", mEditUrl.getText().toString());
                    
                    
                    HashMap<UUID, Object> map = new HashMap<>();
                    map.put(SpotRequester.ImageModification.PARAM_SPOT_ID, mNodeSpot.get("_id").asText());
                    // The whole image array is sent, not just the edited entry.
                    map.put(SpotRequester.ImageModification.PARAM_SPOT_IMAGES, nodeIamges);

                    new SpotRequester.ImageModification(getBaseActivity(), map).req(new Requester.OnRequestFinishListener() {
                        @Override
                        public void onSuccess(Response res) {

                            ArrayNode nodeSourceSpotImages = (ArrayNode)mNodeSpot.get("spotImages");
                            // spotTmpImages gets a new array holding the same image nodes as
                            // spotImages, so the broadcast spot carries both keys.
                            ArrayNode nodeTmpSpotImages = new ObjectMapper().createArrayNode();
                            nodeTmpSpotImages.addAll(nodeSourceSpotImages);
                            mNodeSpot.put("spotTmpImages", nodeTmpSpotImages);

                            // -1 is passed as the position together with the UPDATE command.
                            BroadcastHandler.sendSpotUpdated(InputImageSourceActivity.this, mNodeSpot, -1, BroadcastHandler.CRUDCommand.UPDATE);

                            // The screen closes only in the success callback; otherwise the user
                            // stays on the form.
                            finish();
                        }
                    });
                }
            });
        }
    }
}
