#version 100
precision mediump float;
// Alpha texture (ETC1 has no alpha: its red channel is used).
uniform sampler2D u_Texture0;
varying vec2 v_TexCoordinate;

// No live drop: only the faint alpha texture.
void main() {
	vec4 c = vec4(0.2);
	gl_FragColor = vec4(c.rgb, min(c.a, 1.0) * texture2D(u_Texture0, v_TexCoordinate).r);
}
