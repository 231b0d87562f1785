#version 100
precision mediump float;
uniform sampler2D u_Texture0;
// ETC1 has no alpha channel: the second texture's red channel is the alpha.
uniform sampler2D u_Texture1;
varying vec4 v_Color;
varying vec2 v_TexCoordinate;

void main() {
	gl_FragColor = v_Color * vec4(texture2D(u_Texture0, v_TexCoordinate).rgb, texture2D(u_Texture1, v_TexCoordinate).r);
}
